/*
 * Tests the messages screen and the browse history, using the sign-up and log-in steps of
 * XmqbAccountSteps. The messages test sets an unread index in AppData and checks that both badges
 * show. It then checks that opening MyMsgActivity resets the index to 0 and hides the badges, and
 * pages and refreshes the list with this file's loadMore and pull, both of which settle before
 * returning. Rows are counted in the adapter wrapped by the HeaderViewListAdapter, so header and
 * footer are left out.
 */
package com.system.xmqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.system.qmqb.R;
import com.system.qmqb.bean.Action;
import com.system.xmqb.activity.DetailActivity;
import com.system.xmqb.activity.HomeNewActivity;
import com.system.xmqb.activity.LookActivity;
import com.system.xmqb.activity.MyMsgActivity;
import com.system.xmqb.activity.WebViewActivity;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.RecommendCard;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;

/** The xmqb messages and the browse history. */
public class XmqbMessageTest extends XmqbAccountSteps {

    @Test
    public void messagesPageLoadMoreRefreshClearTheBadgeAndOpenARow() {
        HomeNewActivity home = home();
        waitFor(logIn(home, SEED_MOBILE, "123456")::isFinishing);
        // The index is set straight in AppData, so the badge is redrawn by calling
        // updateUnreadBadge; tv_unread is checked on the home tab and iv_unread after switching to
        // 我的.
        AppData.setIndex(3);
        home.updateUnreadBadge();
        assertTrue(home.findViewById(R.id.tv_unread).isShown());

        click(home, R.id.ll_my);
        home.updateUnreadBadge();
        assertTrue(home.findViewById(R.id.iv_unread).isShown());
        click(home, R.id.ll_msg);
        MyMsgActivity messages = open(home, MyMsgActivity.class);
        assertEquals(0, AppData.getIndex());
        assertFalse(home.findViewById(R.id.tv_unread).isShown());
        assertFalse(home.findViewById(R.id.iv_unread).isShown());

        ListView list = messages.findViewById(R.id.lv_data);
        // The unwrapped adapter is kept once and read after every load and the refresh, so the
        // waits only pass if the new pages land in this same adapter.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 10);
        // The first message's createTime is kept to check that the refresh shows the same newest
        // item first again.
        String newest = ((Action) rows.getItem(0)).createTime;

        loadMore(list);
        waitFor(() -> rows.getCount() == 13);
        loadMore(list);
        waitFor(() -> "暂无更多数据".equals(lastToast()));
        assertEquals(13, rows.getCount());

        // the refresh shows page 1 afresh, in the adapter the list shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Drags 400 pixels down from y 0.
        pull(list, 0, 400);
        waitFor(() -> rows.getCount() == 10);
        // Settling and checking ten again shows no pending page-two reply is appended after the
        // refresh.
        settle();
        assertEquals(10, rows.getCount());
        assertEquals(newest, ((Action) rows.getItem(0)).createTime);

        Action first = (Action) rows.getItem(0);
        // Position 1 is used for rows item 0, which fits one header row ahead of the items.
        list.performItemClick(null, 1, 0);
        Intent web = started(messages, WebViewActivity.class);
        assertEquals(first.title, web.getStringExtra("name"));
        assertEquals(first.url, web.getStringExtra("url"));
    }

    @Test
    public void noMessagesShowTheNoDataView() {
        HomeNewActivity home = home();
        // A newly signed-up user has no messages, so ll_nodata must show and the list stay hidden.
        signUp(home, "secret1");
        click(home, R.id.ll_my);
        click(home, R.id.ll_msg);
        MyMsgActivity messages = open(home, MyMsgActivity.class);
        waitFor(() -> messages.findViewById(R.id.ll_nodata).isShown());
        assertFalse(messages.findViewById(R.id.lv_data).isShown());
    }

    @Test
    public void historyListsTheViewedLoansByDayAndOpensThem() {
        HomeNewActivity home = home();
        String mobile = signUp(home, "secret1");
        ListView loans = home.findViewById(R.id.lv_tuijian);
        waitFor(() -> names(loans).size() > 1);
        // The card at position 1 is read before it is tapped, so its name and url can be compared
        // on the history row and on the web page.
        RecommendCard viewed = (RecommendCard) loans.getAdapter().getItem(1);
        tap(loans, 1);
        open(home, DetailActivity.class);
        // The wait ends once the server holds a view record for this user's mobile, before history
        // is opened.
        waitFor(() -> server.views().stream().anyMatch(v -> mobile.equals(v.mobile)));

        click(home, R.id.ll_my);
        click(home, R.id.ll_look);
        LookActivity history = open(home, LookActivity.class);
        ListView days = history.findViewById(R.id.lv_data);
        waitFor(() -> days.getAdapter() != null && days.isShown());
        assertEquals(1, days.getAdapter().getCount());
        View day = days.getAdapter().getView(0, null, days);
        // The single day group must show today's date in ISO form, as LocalDate.toString writes
        // it.
        assertTrue(texts(day).contains(LocalDate.now().toString()));
        ListView dayLoans = day.findViewById(R.id.lv_data);
        assertEquals(1, dayLoans.getAdapter().getCount());
        View row = dayLoans.getAdapter().getView(0, null, dayLoans);
        assertTrue(texts(row).contains(viewed.name));

        // Tapping the day row itself must not leave the screen; only the loan row's ll_action
        // opens the web page.
        tap(days, 0);
        assertFalse(history.isFinishing());
        row.findViewById(R.id.ll_action).performClick();
        Intent web = started(history, WebViewActivity.class);
        assertEquals(viewed.name, web.getStringExtra("name"));
        assertEquals(viewed.url, web.getStringExtra("url"));
        assertEquals("浏览记录", web.getStringExtra("fromPageName"));
    }

    /** Taps the list's footer (加载更多). */
    private static void loadMore(ListView list) {
        // Same footer lookup as in the lists tests, but this one settles after the click.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.getChildAt(0).performClick();
        settle();
    }

    /** Drags the list down from the top by the given distance and lets go. */
    private static void pull(ListView list, int fromY, int distance) {
        // DOWN at fromY, then MOVE and UP at fromY + distance, all at x 10 with one timestamp.
        // They go through dispatchTouchEvent so the list's own interception runs, and each event
        // is recycled once sent.
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {fromY, fromY + distance, fromY + distance};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }
}
