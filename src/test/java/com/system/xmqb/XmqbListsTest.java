/*
 * Drives the 极速 tab and the home shortcut screens (loan recommendations, activities, credit
 * cards), checking each list against fixed expected rows and checking what a tapped row starts.
 * Every test starts the home activity, opens a screen and waits for its adapter to fill. Where a
 * screen pages, loadMore pages it and pullToRefresh brings it back to page one. Each test ends by
 * tapping the same row twice: the first tap, while logged out, must start LoginActivity, and only
 * after logIn does the second tap reach the target.
 */
package com.system.xmqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.qmqb.bean.Action;
import com.system.qmqb.pull.XListView;
import com.system.server.ApiServer;
import com.system.xmqb.activity.ActionActivity;
import com.system.xmqb.activity.CreditActivity;
import com.system.xmqb.activity.FastDetailActivity;
import com.system.xmqb.activity.HomeNewActivity;
import com.system.xmqb.activity.LoanActivity;
import com.system.xmqb.activity.LoginActivity;
import com.system.xmqb.activity.WebViewActivity;
import com.system.xmqb.bean.CardBean2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 极速 tab with its category pages, and the lists behind the home shortcuts. */
public class XmqbListsTest extends XmqbScreens {

    /** Clicks the 加载更多 footer of a pull list. */
    static void loadMore(ListView list) {
        // Treats the adapter's last position as the 加载更多 footer and clicks that row's first child;
        // the cast fails if the last entry is not a ViewGroup. The row is inflated afresh through
        // getView rather than found on screen, so the click reaches whatever listener getView
        // bound. Nothing settles afterwards, so callers wait on the list contents.
        ListAdapter adapter = list.getAdapter();
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    /** Pulls the list down past its threshold and lets go. */
    static void pullToRefresh(XListView list) {
        // All three events share one timestamp and x 0, and they go straight to onTouchEvent. The
        // move jumps from y 10 to y 2000 in a single step, a 1990-pixel drag, so the release
        // counts as a pull past the threshold.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 2000, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 2000, 0));
    }

    /**
     * Keeps only adapter entries that are Action beans, so header and footer rows drop out. The
     * size therefore counts loaded items rather than list rows, which is what the activities test
     * compares against 10 and 14.
     */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Action) titles.add(((Action) item).title);
        }
        return titles;
    }

    @Test
    public void fastCategoryPagesItsLoansAndRecordsTheOpenedPage() {
        HomeNewActivity home = start();
        click(home.findViewById(R.id.ll_js));
        ListView categories = tab(home, R.id.lv_fast).findViewById(R.id.lv_fast);
        // Three categories are expected; row 2, the third, opens the detail titled 大额分期 and is
        // later recorded with category id 3.
        waitFor(() -> categories.getAdapter().getCount() == 3);
        tapRow(categories, 2);
        FastDetailActivity fast = open(home, FastDetailActivity.class);
        assertEquals("大额分期", ((TextView) fast.findViewById(R.id.tv_title)).getText().toString());
        XListView list = fast.findViewById(R.id.lv_data);
        // The test expects ten names on page one and one more after the first load (11 in all); a
        // second load brings nothing and shows the 暂无更多数据 toast.
        String[] page1 = {"远山大额贷", "白桦经营贷", "溪流分期贷", "云朵安居贷", "琥珀信用贷", "苍穹大额分期",
                "海湾大额贷", "山岚分期", "峰峦经营贷", "湖畔安居贷"};
        waitForNames(list, page1);
        loadMore(list);
        // The expected list is copied into an ArrayList before adding, because Arrays.asList is
        // fixed-size and page1 is still needed unchanged for the refresh check.
        List<String> both = new ArrayList<>(Arrays.asList(page1));
        both.add("云帆大额分期");
        waitFor(() -> names(list).equals(both));
        loadMore(list);
        waitFor(() -> "暂无更多数据".equals(lastToast()));
        // After the refresh only page one may remain, so the eleventh name must be gone rather
        // than kept alongside it.
        pullToRefresh(list);
        waitForNames(list, page1);

        tapRow(list, 2);
        started(fast, LoginActivity.class);
        logIn();
        // The view count is read only after logIn, so the logged-out tap that opened LoginActivity
        // cannot shift the index read below.
        int before = server.views().size();
        tapRow(list, 2);
        open(fast, WebViewActivity.class);
        waitFor(() -> server.views().size() == before + 1);
        // The new record sits at index before, the first entry past the earlier count; for the
        // third row the test expects data id 16, page name 快速贷款 and category 3.
        ApiServer.PageView view = server.views().get(before);
        assertEquals("16", view.dataId);
        assertEquals("快速贷款", view.fromPageName);
        assertEquals("3", view.fromCategoryId);
    }

    @Test
    public void loanRecommendationsShowEachGroupWithItsGrid() {
        HomeNewActivity home = start();
        click(tab(home, R.id.lv_tuijian).findViewById(R.id.ll_loan));
        LoanActivity loans = open(home, LoanActivity.class);
        ListView list = loans.findViewById(R.id.lv_data);
        // Each of the three rows carries its own RecyclerView grid; sizes gives the item count per
        // group in the order of titles, so the third group, 大额分期, has 11.
        waitFor(() -> list.getAdapter().getCount() == 3);
        String[] titles = {"精选推荐", "小额极速", "大额分期"};
        int[] sizes = {7, 7, 11};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            assertEquals(sizes[i], ((RecyclerView) row.findViewById(R.id.lv_data)).getAdapter().getItemCount());
        }
        // The third group's row is inflated again and laid out, because a RecyclerView has no
        // child views until a layout pass, and getChildAt(0) would otherwise be null.
        RecyclerView grid = list.getAdapter().getView(2, null, list).findViewById(R.id.lv_data);
        layOut(grid);
        grid.getChildAt(0).findViewById(R.id.ll_all).performClick();
        started(loans, LoginActivity.class);
        logIn();
        grid.getChildAt(0).findViewById(R.id.ll_all).performClick();
        Intent web = started(loans, WebViewActivity.class);
        assertEquals("远山大额贷", web.getStringExtra("name"));
        // The loan grid sends flag 1, while the credit card screen below sends 2.
        assertEquals("1", web.getStringExtra("flag"));
        assertEquals("贷款推荐", web.getStringExtra("fromPageName"));
    }

    @Test
    public void activitiesPageAndRefreshShowsTheFreshPage() {
        HomeNewActivity home = start();
        click(tab(home, R.id.lv_tuijian).findViewById(R.id.ll_action));
        ActionActivity actions = open(home, ActionActivity.class);
        XListView list = actions.findViewById(R.id.lv_data);
        // Page one has ten titled items, the first load brings the total to 14, and the refresh
        // returns it to ten.
        waitFor(() -> titles(list).size() == 10);
        assertEquals("新人专享 首借免息7天", titles(list).get(0));
        TextView time = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("活动时间:2020-06-01——2099-12-31", time.getText().toString());
        loadMore(list);
        waitFor(() -> titles(list).size() == 14);
        pullToRefresh(list);
        waitFor(() -> titles(list).size() == 10);
        // Settling and asserting again checks that no page-two reply still pending is appended
        // after the reset.
        settle();
        assertEquals(10, titles(list).size());

        tapRow(list, 1);
        started(actions, LoginActivity.class);
        logIn();
        tapRow(list, 1);
        Intent web = started(actions, WebViewActivity.class);
        assertEquals("https://loan.example/activity/1", web.getStringExtra("url"));
        assertEquals(1, web.getIntExtra("id", 0));

        // opened again, page 1 comes from the cache, then from the network into the same list
        click(tab(home, R.id.lv_tuijian).findViewById(R.id.ll_action));
        // Page one arrives twice on the second opening, once from the cache and once from the
        // network, yet the count must end at ten. The second arrival therefore replaces the first.
        // loadMore still gives 14, so paging starts again from page one.
        XListView again = open(home, ActionActivity.class).findViewById(R.id.lv_data);
        waitFor(() -> titles(again).size() == 10);
        settle();
        assertEquals(10, titles(again).size());
        loadMore(again);
        waitFor(() -> titles(again).size() == 14);
    }

    @Test
    public void creditCardsShowInPinnedSectionsWithTheirGroupTitles() {
        HomeNewActivity home = start();
        click(tab(home, R.id.lv_tuijian).findViewById(R.id.ll_xyk));
        CreditActivity credit = open(home, CreditActivity.class);
        ListView list = credit.findViewById(R.id.lv_xyk);
        // The adapter may be unset when the screen opens, hence the null check before counting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Each row is rendered as its type and name. Type 0 rows carry the group titles 热门信用卡 and
        // 新户首刷. Two type 2 rows come first, and 青禾白金卡 appears both as type 2 and as type 1 under
        // the first group.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            CardBean2 card = (CardBean2) list.getAdapter().getItem(i);
            rows.add(card.type + " " + card.name);
        }
        assertEquals(Arrays.asList("2 青禾白金卡", "2 星河联名卡", "0 热门信用卡", "1 青禾白金卡", "1 云杉标准卡",
                "1 蓝鲸金卡", "0 新户首刷", "1 星河联名卡", "1 麦穗青春卡", "1 竹简商务卡"), rows);
        assertTrue(texts(list.getAdapter().getView(6, null, list)).contains("新户首刷"));

        // Row 4 is 云杉标准卡; its count and monthly rate read 5600 and 0.05%, and the same inflated
        // row is clicked both before and after logIn.
        View row = list.getAdapter().getView(4, null, list);
        assertEquals("5600", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("0.05%", ((TextView) row.findViewById(R.id.tv_yue)).getText().toString());
        row.findViewById(R.id.rl_all).performClick();
        started(credit, LoginActivity.class);
        logIn();
        row.findViewById(R.id.rl_all).performClick();
        Intent web = started(credit, WebViewActivity.class);
        assertEquals("云杉标准卡", web.getStringExtra("name"));
        assertEquals("2", web.getStringExtra("flag"));
        assertEquals("信用卡", web.getStringExtra("fromPageName"));
    }
}
