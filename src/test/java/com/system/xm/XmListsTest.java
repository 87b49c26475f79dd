/*
 * Tests the list screens reached from the home shortcuts: the loan recommendation groups in
 * LoanActivity, the paged activity list in ActionActivity with its row adapter, and the credit
 * card list in CreditActivity. Each test builds its activity directly with Robolectric and waits
 * for the list adapter to fill. It then checks the rows and what tapping an entry starts, with
 * login() called before the tap that must reach WebViewActivity.
 */
package com.system.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.qmqb.bean.Action;
import com.system.xm.activity.ActionActivity;
import com.system.xm.activity.CreditActivity;
import com.system.xm.activity.LoanActivity;
import com.system.xm.activity.LoginActivity;
import com.system.xm.activity.WebViewActivity;
import com.system.xm.adapter.MessageAdapter;
import com.system.xm.model.CardBean2;
import com.system.xm.model.CategoryGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class XmListsTest extends XmTestBase {

    /**
     * Items of any type other than Action are skipped, so every count below reflects Action rows
     * only.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Action) titles.add(((Action) adapter.getItem(i)).title);
        }
        return titles;
    }

    @Test
    public void loanRecommendShowsGroupsWithGrids() {
        LoanActivity activity = Robolectric.buildActivity(LoanActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_data);
        // Three groups are expected. The first holds seven items, and its row embeds a
        // RecyclerView grid with the same seven.
        waitFor(() -> list.getAdapter().getCount() == 3);
        CategoryGroup first = (CategoryGroup) list.getAdapter().getItem(0);
        assertEquals("精选推荐", first.title);
        assertEquals(7, first.items.size());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("精选推荐"));
        RecyclerView grid = row.findViewById(R.id.lv_data);
        assertEquals(7, grid.getAdapter().getItemCount());
        // Measuring and laying out by hand creates the grid's cells, so getChildAt(0) has a view
        // to click.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        View cell = grid.getChildAt(0);
        cell.findViewById(R.id.ll_all).performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
        login();
        cell.findViewById(R.id.ll_all).performClick();
        Intent web = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The fromPageName extra tells the web page it was opened from the loan recommendation
        // page.
        assertEquals("贷款推荐", web.getStringExtra("fromPageName"));
    }

    @Test
    public void activitiesPageRefreshAndOpen() {
        ActionActivity activity = Robolectric.buildActivity(ActionActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_data);
        // The first page holds 10 activities. The row at index 1 shows its time span, and tv_time
        // must be visible for it.
        waitFor(() -> titles(list).size() == 10);
        assertEquals("新人专享 首借免息7天", titles(list).get(0));
        TextView time = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("活动时间:2020-06-01——2099-12-31", time.getText().toString());

        ListAdapter adapter = list.getAdapter();
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
        // Clicking the first child of the last adapter row, the load-more footer, appends 4 more
        // rows, making 14.
        waitFor(() -> titles(list).size() == 14);

        // A refresh brings the list back to the first page of 10. Waiting for 10, then settling
        // and checking 10 again, shows that later callbacks do not append to it.
        activity.onRefresh();
        waitFor(() -> titles(list).size() == 10);
        settle();
        assertEquals(10, titles(list).size());
        assertEquals("新人专享 首借免息7天", titles(list).get(0));

        login();
        // After login, the item at list position 2 opens activity 2's page.
        list.performItemClick(null, 2, 0);
        Intent web = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://loan.example/activity/2", web.getStringExtra("url"));
    }

    @Test
    public void activityRowWithoutStatusHidesTheStatusOfTheRowItReuses() {
        ActionActivity activity = Robolectric.buildActivity(ActionActivity.class).setup().get();
        Action running = new Action(), open = new Action();
        running.title = "周末狂欢 借款利息8折";
        running.statusText = "进行中";
        open.title = "长期活动";
        MessageAdapter adapter = new MessageAdapter(activity, List.of(running, open));
        adapter.setMode(1);
        // Row 0 has a statusText, so its tv_state shows. That same view is passed back as
        // convertView for row 1, which has none, and tv_state must turn GONE rather than keep the
        // reused view's visibility.
        View row = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_state).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, row, null).findViewById(R.id.tv_state).getVisibility());
    }

    @Test
    public void creditCardsInPinnedSections() {
        CreditActivity activity = Robolectric.buildActivity(CreditActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_xyk);
        // The adapter being non-null is the sign that the data is in and can be read.
        waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CardBean2 card = (CardBean2) list.getAdapter().getItem(i);
            // Each row is written as type:name, so rows of every type are compared in one list.
            // Type 0 rows (热门信用卡, 新户首刷) each come before their type 1 rows, and the two type 2
            // rows lead the list.
            rows.add(card.type + ":" + card.name);
        }
        assertEquals(List.of("2:青禾白金卡", "2:星河联名卡", "0:热门信用卡", "1:青禾白金卡", "1:云杉标准卡", "1:蓝鲸金卡",
                "0:新户首刷", "1:星河联名卡", "1:麦穗青春卡", "1:竹简商务卡"), rows);

        // Index 3 is the first type 1 row, 1:青禾白金卡; its count, rate and click target are checked.
        View card = list.getAdapter().getView(3, null, list);
        assertEquals("3200", ((TextView) card.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("0.05%", ((TextView) card.findViewById(R.id.tv_yue)).getText().toString());
        card.findViewById(R.id.rl_all).performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
        login();
        card.findViewById(R.id.rl_all).performClick();
        Intent web = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://loan.example/card/101", web.getStringExtra("url"));
    }
}
