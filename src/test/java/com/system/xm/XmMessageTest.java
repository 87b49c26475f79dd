/*
 * Tests the messages and browse-history screens reached from the my tab, using the account steps
 * from XmAccountSteps. The message test sets an unread count in AppState and checks that both
 * badges show. It then opens the messages screen, checks that the count is reset and the badges
 * are hidden, and goes on to page, pull to refresh and open a row. The other tests use a freshly
 * signed-up account: one finds no messages and no history, the other views a loan and finds it
 * under today's date.
 */
package com.system.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.system.qmqb.R;
import com.system.qmqb.bean.Action;
import com.system.xm.activity.DetailActivity;
import com.system.xm.activity.HomeNewActivity;
import com.system.xm.activity.LookActivity;
import com.system.xm.activity.MyMsgActivity;
import com.system.xm.activity.WebViewActivity;
import com.system.xm.model.AppState;
import com.system.xm.model.RecommendItem;

import org.junit.Test;

import java.time.LocalDate;

/** xm: my messages and the browse history. */
public class XmMessageTest extends XmAccountSteps {

    @Test
    public void messagesPageRefreshClearTheBadgeAndOpenARow() {
        HomeNewActivity home = startHome();
        // Polls the login screen's isFinishing, so the test goes on only once that screen has
        // closed.
        waitFor(logIn(home, SEED_MOBILE, "123456")::isFinishing);
        click(home, R.id.ll_my);
        // An unread count of 2 is put straight into AppState, and refreshUnreadBadge is called, so
        // both the home badge and the my tab's badge show.
        AppState.setIndex(2);
        home.refreshUnreadBadge();
        assertTrue(home.findViewById(R.id.tv_unread).isShown());
        assertTrue(myTab(home).findViewById(R.id.iv_unread).isShown());

        click(home, R.id.ll_msg);
        // Opening the messages screen resets the unread count to 0 and hides both badges.
        MyMsgActivity messages = open(home, MyMsgActivity.class);
        assertEquals(0, AppState.getIndex());
        assertFalse(home.findViewById(R.id.tv_unread).isShown());
        assertFalse(myTab(home).findViewById(R.id.iv_unread).isShown());

        ListView list = messages.findViewById(R.id.lv_data);
        // The wrapped adapter counts only message rows, so the page sizes of 10 and 13 leave out
        // header and footer rows.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 10);
        // Saves the newest message's createTime to check that the refreshed first page starts with
        // the same message.
        String newest = ((Action) rows.getItem(0)).createTime;
        loadMore(list);
        waitFor(() -> rows.getCount() == 13);
        loadMore(list);
        waitFor(() -> "暂无更多数据".equals(lastToast()));

        // pulled down: the list shown is the fresh first page
        layout();
        // A down at y 0, a move to y 400 and an up at y 400, all stamped with the same time, form
        // the pull-down gesture. Each event is recycled after dispatch.
        long now = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        for (int[] move : moves) {
            MotionEvent event = MotionEvent.obtain(now, now, move[0], 10, move[1], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
        // After the pull the list holds one page of 10 again.
        waitFor(() -> rows.getCount() == 10);
        assertEquals(newest, ((Action) rows.getItem(0)).createTime);

        Action first = (Action) rows.getItem(0);
        // List position 1 opens wrapped item 0, so one header row sits before the messages.
        list.performItemClick(null, 1, 0);
        Intent web = nextStarted(messages);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(first.title, web.getStringExtra("name"));
        assertEquals(first.url, web.getStringExtra("url"));
    }

    @Test
    public void aNewAccountHasNoMessagesAndNoHistory() {
        HomeNewActivity home = startHome();
        signUp(home, "secret1");
        click(home, R.id.ll_my);
        click(home, R.id.ll_msg);
        MyMsgActivity messages = open(home, MyMsgActivity.class);
        // A new account gets the no-data view instead of the list, and the same holds on the
        // history screen.
        waitFor(() -> messages.findViewById(R.id.ll_nodata).isShown());
        assertFalse(messages.findViewById(R.id.lv_data).isShown());
        click(home, R.id.ll_look);
        LookActivity history = open(home, LookActivity.class);
        waitFor(() -> history.findViewById(R.id.ll_nodata).isShown());
    }

    @Test
    public void historyListsTheViewedLoansByDayAndOpensThem() {
        HomeNewActivity home = startHome();
        String mobile = signUp(home, "secret1");
        ListView loans = home.findViewById(R.id.lv_tuijian);
        waitFor(() -> loans.getCount() > 0);
        RecommendItem viewed = (RecommendItem) loans.getAdapter().getItem(0);
        tapRow(loans, 0);
        open(home, DetailActivity.class);
        // The history is read only after the server has recorded a view against this account's
        // mobile.
        waitFor(() -> server.views().stream().anyMatch(v -> mobile.equals(v.mobile)));

        click(home, R.id.ll_my);
        click(home, R.id.ll_look);
        LookActivity history = open(home, LookActivity.class);
        ListView days = history.findViewById(R.id.lv_data);
        waitFor(() -> days.getAdapter() != null && days.isShown());
        // Expects one day group, dated today, holding one loan row.
        assertEquals(1, days.getAdapter().getCount());
        View day = days.getAdapter().getView(0, null, days);
        assertTrue(texts(day).contains(LocalDate.now().toString()));
        ListView dayLoans = day.findViewById(R.id.lv_data);
        assertEquals(1, dayLoans.getAdapter().getCount());
        View row = dayLoans.getAdapter().getView(0, null, dayLoans);
        assertTrue(texts(row).contains(viewed.name));

        // Tapping the day row itself starts nothing. Only the inner row's ll_action opens the web
        // page, with fromPageName set to 浏览记录.
        tapRow(days, 0);
        assertNull(nextStarted(history));
        row.findViewById(R.id.ll_action).performClick();
        Intent web = nextStarted(history);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(viewed.name, web.getStringExtra("name"));
        assertEquals(viewed.url, web.getStringExtra("url"));
        assertEquals("浏览记录", web.getStringExtra("fromPageName"));
    }

    /** Taps the list's footer (加载更多). */
    private static void loadMore(ListView list) {
        // The footer is the adapter's last row; its first child is the load-more control, and
        // settle lets the load's callbacks run.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.getChildAt(0).performClick();
        settle();
    }
}
