/*
 * Robolectric tests that walk from the home screen's shortcuts into the fast-loan categories, loan
 * recommendations, activities and credit-card screens, checking what each list shows, its paging
 * and the login gate in front of every loan. home() builds the home screen and clicks one view.
 * follow() takes the intent that screen just started and builds the next activity from that same
 * intent, so its extras reach it. loadMore() and pullToRefresh() drive an XListView's footer and
 * pull-down header. opensWebPage() checks the login gate and then the web page intent. Each test
 * must start with no CustomerDTO set in GloData, because opensWebPage expects the first tap to
 * reach LoginActivity.
 */
package com.system.qmqb;

import static com.system.qmqb.LoanTest.names;
import static com.system.qmqb.LoanTest.tapRow;
import static com.system.qmqb.LoanTest.waitForNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.system.qmqb.activity.ActionActivity;
import com.system.qmqb.activity.CreditActivity;
import com.system.qmqb.activity.FastDetailActivity;
import com.system.qmqb.activity.HomeNewActivity;
import com.system.qmqb.activity.LoanActivity;
import com.system.qmqb.activity.LoginActivity;
import com.system.qmqb.activity.WebViewActivity;
import com.system.qmqb.adapter.CardAdapter;
import com.system.qmqb.bean.Action;
import com.system.qmqb.bean.CardBean;
import com.system.qmqb.bean.CustomerDTO;
import com.system.qmqb.bean.GloData;
import com.system.server.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 极速 tab and its category pages, loan recommendations, activities and credit cards. */
public class FastTest extends AppTestBase {

    /** Opens the home screen and taps the view with the given id on it. */
    private static HomeNewActivity home(int id) {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the click.
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        home.findViewById(id).performClick();
        return home;
    }

    /** Starts the activity that the given one just asked for, checking that it is of that class. */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // The class-name check fails the test early if the tap opened some other screen. Building
        // from the same intent hands over its extras, such as the category title that the
        // FastDetailActivity test then reads.
        Intent intent = nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The footer of an XListView: tapping it loads the next page. */
    private static void loadMore(ListView list) {
        // The footer is taken to be the adapter's last position and a ViewGroup. The click goes to
        // its first child, not to the footer itself.
        ListAdapter adapter = list.getAdapter();
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    /** Pulls an XListView down from its top and lets go. */
    private static void pullToRefresh(ListView list) {
        // All four events share down time t and are spaced 50 ms apart. The finger lands at y=10
        // and drags to 200 and then 600, a 590-pixel pull. The events go straight to onTouchEvent,
        // which skips the dispatch and intercept steps.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** Opens a loan behind the login gate and checks the web page it asks for. */
    private static Intent opensWebPage(Activity activity, Runnable tap, String pageName) {
        // With no customer in GloData, the first tap must stop at LoginActivity. An empty
        // CustomerDTO is then enough for the second tap to reach WebViewActivity. The returned
        // intent lets callers check extras such as the name.
        tap.run();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        GloData.setCustomerDTO(new CustomerDTO());
        tap.run();
        Intent web = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(pageName, web.getStringExtra("fromPageName"));
        assertTrue(web.getStringExtra("url").startsWith("https://loan.example/"));
        return web;
    }

    @Test
    public void fastCategoryPagesLoadMoreRefreshAndOpenTheWebPage() {
        // The fast tab's list is expected to hold 3 categories. Tapping position 2 opens the one
        // titled 大额分期.
        HomeNewActivity home = home(R.id.ll_js);
        ListView categories = home.findViewById(R.id.lv_fast);
        waitFor(() -> categories.getCount() == 3);
        tapRow(categories, 2);
        FastDetailActivity activity = follow(home, FastDetailActivity.class);
        assertEquals("大额分期", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        ListView list = activity.findViewById(R.id.lv_data);
        // The first page holds 10 loans. One loadMore appends a single 11th, 云帆大额分期. A second
        // loadMore only shows the 暂无更多数据 toast and leaves the 11 as they are.
        String[] page1 = {"远山大额贷", "白桦经营贷", "溪流分期贷", "云朵安居贷", "琥珀信用贷", "苍穹大额分期", "海湾大额贷",
                "山岚分期", "峰峦经营贷", "湖畔安居贷"};
        waitForNames(list, page1);
        loadMore(list);
        List<String> both = new ArrayList<>(Arrays.asList(page1));
        both.add("云帆大额分期");
        waitFor(() -> names(list).equals(both));
        loadMore(list);
        waitFor(() -> "暂无更多数据".equals(lastToast()));
        assertEquals(both, names(list));

        // Refreshing drops the appended row and brings the list back to the first page's 10 names.
        pullToRefresh(list);
        waitForNames(list, page1);

        // Position 2 is the second loan of page1 (白桦经营贷), because position 0 is the list header.
        Intent web = opensWebPage(activity, () -> tapRow(list, 2), "快速贷款");
        assertEquals("白桦经营贷", web.getStringExtra("name"));
        // The count is taken before the WebViewActivity is built, so the one view it records sits
        // at index before. That view carries the loan id 16, category 3 and the page name passed
        // in.
        int before = server.views().size();
        Robolectric.buildActivity(WebViewActivity.class, web).setup();
        waitFor(() -> server.views().size() == before + 1);
        ApiServer.PageView view = server.views().get(before);
        assertEquals("16", view.dataId);
        assertEquals("3", view.fromCategoryId);
        assertEquals("快速贷款", view.fromPageName);
    }

    @Test
    public void loanRecommendationsShowEachGroupInATwoColumnGrid() {
        // The recommendations list holds 3 groups. Row 2 is 大额分期, which nests a two-span grid of
        // the same 11 loans the category pages show.
        LoanActivity activity = follow(home(R.id.ll_loan), LoanActivity.class);
        ListView groups = activity.findViewById(R.id.lv_data);
        waitFor(() -> groups.getCount() == 3);
        View row = groups.getAdapter().getView(2, null, groups);
        assertEquals("大额分期", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView grid = row.findViewById(R.id.lv_data);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(11, grid.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) needs these two calls first.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        Intent web = opensWebPage(activity, () -> grid.getChildAt(0).findViewById(R.id.ll_all).performClick(), "贷款推荐");
        assertEquals("远山大额贷", web.getStringExtra("name"));
    }

    private static List<Action> actions(ListView list) {
        // Unwrapping the HeaderViewListAdapter leaves out the header and footer rows, so only
        // Action items are counted and cast.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<Action> actions = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) actions.add((Action) adapter.getItem(i));
        return actions;
    }

    @Test
    public void activitiesPageLoadMoreRefreshAndOpenTheWebPage() {
        // A page holds 10 activities. One loadMore brings the count to 14, and a second loadMore
        // only brings the no-more-data toast.
        ActionActivity activity = follow(home(R.id.ll_action), ActionActivity.class);
        ListView list = activity.findViewById(R.id.lv_data);
        waitFor(() -> actions(list).size() == 10);
        // Position 1 is the first activity after the header. It is 进行中 with its date range shown,
        // while position 2 is 未开始.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("进行中", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
        TextView time = row.findViewById(R.id.tv_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("活动时间:2020-06-01——2099-12-31", time.getText().toString());
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("未开始", ((TextView) second.findViewById(R.id.tv_state)).getText().toString());

        loadMore(list);
        waitFor(() -> actions(list).size() == 14);
        loadMore(list);
        waitFor(() -> "暂无更多数据".equals(lastToast()));

        // the refresh shows page 1 afresh, on the list the adapter shows
        pullToRefresh(list);
        waitFor(() -> actions(list).size() == 10);
        // settle() and the repeated check make sure no late page is appended after the refresh.
        // The count must stay at 10, with id 1 first.
        settle();
        assertEquals(10, actions(list).size());
        assertEquals(1, actions(list).get(0).id);

        // A null page name means this screen puts no fromPageName in the web intent.
        Intent web = opensWebPage(activity, () -> tapRow(list, 1), null);
        assertEquals("新人专享 首借免息7天", web.getStringExtra("name"));
        assertEquals(1, web.getIntExtra("id", 0));
    }

    @Test
    public void creditCardsPinTheCategoryTitles() {
        CreditActivity activity = follow(home(R.id.ll_xyk), CreditActivity.class);
        ListView list = activity.findViewById(R.id.lv_xyk);
        // The adapter may still be unset when polling starts, so it is checked for null before its
        // count is read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        CardAdapter adapter = (CardAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            CardBean card = (CardBean) adapter.getItem(i);
            rows.add(card.type + " " + card.name);
            // A row must be pinned exactly when its type is 0. Type 0 rows are the category
            // titles, and all card rows stay unpinned.
            assertEquals(card.type == 0, adapter.isItemViewTypePinned(adapter.getItemViewType(i)));
        }
        assertEquals(Arrays.asList("2 青禾白金卡", "2 星河联名卡", "0 热门信用卡", "1 青禾白金卡", "1 云杉标准卡",
                "1 蓝鲸金卡", "0 新户首刷", "1 星河联名卡", "1 麦穗青春卡", "1 竹简商务卡"), rows);

        // Position 4 is "1 云杉标准卡" in the expected list. Its tv_count reads 5600, and its web
        // intent carries flag "2".
        View card = adapter.getView(4, null, list);
        assertEquals("5600", ((TextView) card.findViewById(R.id.tv_count)).getText().toString());
        Intent web = opensWebPage(activity, () -> card.findViewById(R.id.rl_all).performClick(), "信用卡");
        assertEquals("云杉标准卡", web.getStringExtra("name"));
        assertEquals("2", web.getStringExtra("flag"));
    }
}
