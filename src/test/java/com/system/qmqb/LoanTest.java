/*
 * Robolectric tests of the loan tab's filters, tag search, loan detail and the web page screen.
 * The static helpers names(), waitForNames() and tapRow() are also used by FastTest and
 * MessageTest. Each screen's check that a tap stops at LoginActivity relies on no CustomerDTO
 * being set in GloData. Page views are checked by taking server.views().size() before the action
 * and then reading the entry at that index.
 */
package com.system.qmqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.system.qmqb.activity.DetailActivity;
import com.system.qmqb.activity.HomeNewActivity;
import com.system.qmqb.activity.LoginActivity;
import com.system.qmqb.activity.SearchActivity;
import com.system.qmqb.activity.WebViewActivity;
import com.system.qmqb.bean.CustomerDTO;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.bean.SearchTag;
import com.system.qmqb.bean.TuiJian;
import com.system.qmqb.fragment.LoanFragment;
import com.system.server.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 贷款 tab, search, loan detail and the web page. */
public class LoanTest extends AppTestBase {

    /** The names of the loans a list's adapter holds, header and footer rows left out. */
    static List<String> names(ListView list) {
        // Items that are not TuiJian are skipped, which drops the header and footer rows.
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // With a null adapter the loop never runs and the list is empty, so polling can begin
        // before the adapter is set.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TuiJian) names.add(((TuiJian) adapter.getItem(i)).name);
        }
        return names;
    }

    static void waitForNames(ListView list, String... expected) {
        // The comparison is order-sensitive: the names must match the expected ones one for one,
        // in the same order.
        waitFor(() -> names(list).equals(Arrays.asList(expected)));
    }

    /** Taps the row at the list position (an XListView's position 0 is its header). */
    static void tapRow(ListView list, int position) {
        // The row view is built fresh from the adapter, and the position is passed as both the
        // position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void pressBack(Activity activity) {
        // A full back press sends a key-down and then a key-up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loanTabFiltersByOwnerAmountAndPeriod() {
        // The loan tab's views exist even while the home tab is showing, so the test reaches them
        // through tabRoot from et_qishu.
        HomeNewActivity activity = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        View loan = HomeTest.tabRoot(activity, R.id.et_qishu);
        TextView[] owners = {loan.findViewById(R.id.tv_1), loan.findViewById(R.id.tv_2),
                loan.findViewById(R.id.tv_3), loan.findViewById(R.id.tv_4)};
        ListView list = loan.findViewById(R.id.lv_data);
        // With 银行 selected and no amount, four loans are listed. Typing 60000 on the home tab and
        // tapping 借款 drops 白桦经营贷.
        waitForNames(list, "松果分期", "远山大额贷", "白桦经营贷", "云朵安居贷");
        assertEquals("银行", owners[0].getText().toString());
        assertEquals("网贷平台", owners[3].getText().toString());
        assertTrue(owners[0].isSelected());

        // 借款 on the home tab lands here with its amount, and the list follows it
        View home = HomeTest.tabRoot(activity, R.id.lv_tuijian);
        ((EditText) home.findViewById(R.id.et_money)).setText("60000");
        activity.findViewById(R.id.tv_jie).performClick();
        EditText money = loan.findViewById(R.id.et_money);
        assertEquals("60000", money.getText().toString());
        waitForNames(list, "松果分期", "远山大额贷", "云朵安居贷");

        // the period popup
        settle();
        loan.findViewById(R.id.ll_qishu).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup offers 8 periods. tv_3 is the third of them, 6, which leaves only 松果分期.
        assertEquals(Arrays.asList("1", "3", "6", "9", "12", "18", "24", "36"), texts(popup.getContentView()));
        popup.getContentView().findViewById(R.id.tv_3).performClick();
        assertEquals("6", ((EditText) loan.findViewById(R.id.et_qishu)).getText().toString());
        waitForNames(list, "松果分期");

        // Selecting the second owner type swaps the list to 溪流分期贷 and 琥珀信用贷.
        owners[1].performClick();
        assertTrue(owners[1].isSelected());
        waitForNames(list, "溪流分期贷", "琥珀信用贷");

        // a row opens the detail behind the login gate
        tapRow(list, 0);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        GloData.setCustomerDTO(new CustomerDTO());
        tapRow(list, 1);
        Intent detail = nextStarted(activity);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(19, detail.getIntExtra("id", 0));
        assertEquals("贷款", detail.getStringExtra("fromPageName"));

        // No loan matches 2000000, so the empty view appears and the list is hidden.
        money.setText("2000000");
        waitFor(() -> loan.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void loanTabViewBuiltAgainSendsOneRequestPerChange() {
        HomeNewActivity activity = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        View loan = HomeTest.tabRoot(activity, R.id.et_qishu);
        waitForNames(loan.findViewById(R.id.lv_data), "松果分期", "远山大额贷", "白桦经营贷", "云朵安居贷");
        // The loan fragment's view is built a second time. Each shown dialog is counted as one
        // request.
        makeViewAgain(activity, LoanFragment.class);

        int shown = ShadowDialog.getShownDialogs().size();
        ((EditText) loan.findViewById(R.id.et_money)).setText("60000");
        // One text change after the rebuild must show exactly one more dialog, not one for each
        // time the view was built.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        waitForNames(loan.findViewById(R.id.lv_data), "松果分期", "远山大额贷", "云朵安居贷");
    }

    /** Waits until the tag strip shows the one tag at the position selected (drawn once its image is in). */
    private static void waitForSelectedTag(RecyclerView tags, int position) {
        // Each poll measures and lays out the strip again, since its children change as images
        // arrive. It passes only when the selected position alone has alpha 1 and exactly 6 tags
        // are drawn.
        waitFor(() -> {
            tags.measure(0, 0);
            tags.layout(0, 0, 2000, 200);
            for (int i = 0; i < tags.getChildCount(); i++) {
                if ((tags.getChildAt(i).findViewById(R.id.rl_bg).getAlpha() == 1f) != (i == position)) return false;
            }
            return tags.getChildCount() == 6;
        });
    }

    @Test
    public void searchLoadsTheTagsLoansAndAnotherTagReloads() {
        // Tag id 3 is passed in, and the strip then marks position 2 as selected.
        SearchTag passed = new SearchTag();
        passed.id = 3;
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("tag", passed)).setup().get();
        ListView list = activity.findViewById(R.id.lv_tuijian);
        waitForNames(list, "松果分期", "蓝鲸信用贷", "石榴信贷", "远山大额贷", "溪流分期贷", "琥珀信用贷");
        RecyclerView tags = activity.findViewById(R.id.id_recyclerview_horizontal);
        assertEquals(6, tags.getAdapter().getItemCount());

        waitForSelectedTag(tags, 2);
        // Tapping position 5 reloads the list. The later detail intent shows that this tag's id is
        // 6.
        tags.getChildAt(5).findViewById(R.id.rl_bg).performClick();
        waitForNames(list, "远山大额贷", "白桦经营贷", "溪流分期贷", "云朵安居贷", "苍穹大额分期");
        waitForSelectedTag(tags, 5);

        // Position 0 stops at the login gate. Once logged in, row 1 opens detail id 16, with the
        // tag and page name as extras.
        tapRow(list, 0);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        GloData.setCustomerDTO(new CustomerDTO());
        tapRow(list, 1);
        Intent detail = nextStarted(activity);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(16, detail.getIntExtra("id", 0));
        assertEquals("6", detail.getStringExtra("fromTagId"));
        assertEquals("贷款搜索", detail.getStringExtra("fromPageName"));

        // with no tag passed, the first one is selected
        SearchActivity plain = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitForNames(plain.findViewById(R.id.lv_tuijian), "青禾速借", "蓝鲸信用贷", "麦穗极速贷", "海棠消费贷", "鹿角随借", "琥珀信用贷");
    }

    @Test
    public void detailShowsTheLoanRecordsTheViewAndAppliesBehindLogin() {
        int before = server.views().size();
        // Opening detail id 4 from category 1 must record one page view, with dataId "4" and flag
        // "1".
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, new Intent()
                .putExtra("id", 4).putExtra("fromPageName", "贷款").putExtra("fromCategoryId", "1")).setup().get();
        waitFor(() -> activity.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        List<String> texts = texts(activity.findViewById(R.id.sv));
        for (String shown : new String[]{"松果分期", "申请人数:5620人", "参考月息:0.45%", "贷款范围:5000-100000元", "期限范围:6个月-36个月"}) {
            assertTrue(texts.toString(), texts.contains(shown));
        }
        waitFor(() -> server.views().size() == before + 1);
        ApiServer.PageView view = server.views().get(before);
        assertEquals("4", view.dataId);
        assertEquals("1", view.flag);
        assertEquals("贷款", view.fromPageName);

        // Apply stops at the login gate first. Once a customer is set, it opens the apply URL for
        // id 4 under the loan's name.
        activity.findViewById(R.id.btn_subimt).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        GloData.setCustomerDTO(new CustomerDTO());
        activity.findViewById(R.id.btn_subimt).performClick();
        Intent web = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://loan.example/apply/4", web.getStringExtra("url"));
        assertEquals("松果分期", web.getStringExtra("name"));
    }

    @Test
    public void webPageShowsTheUrlRecordsTheViewAndGoesBackInItsHistory() {
        // with no flag no view is recorded
        int before = server.views().size();
        // No flag extra is given here, so after settle() the view count must not change.
        Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("name", "申请")
                .putExtra("url", "https://loan.example/apply/2")).setup();
        settle();
        assertEquals(before, server.views().size());

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("name", "云杉小额贷").putExtra("url", "https://loan.example/apply/2").putExtra("id", 2)
                .putExtra("flag", "1").putExtra("fromPageName", "快速贷款")).setup().get();
        assertEquals("云杉小额贷", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // R.id.webView is a container whose first child is the WebView itself.
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) activity.findViewById(R.id.webView)).getChildAt(0);
        assertEquals("https://loan.example/apply/2", shadowOf(web).getLastLoadedUrl());
        waitFor(() -> server.views().size() == before + 1);
        ApiServer.PageView view = server.views().get(before);
        assertEquals("2", view.dataId);
        assertEquals("快速贷款", view.fromPageName);

        // a link loads in the same view; back returns to the page before, then leaves
        // (the stand-in's engine keeps no history of its own: each load is pushed as it lands)
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // The client handles the link by loading it in this same WebView, and that becomes the
        // last loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://loan.example/apply/2/form");
        assertEquals("https://loan.example/apply/2/form", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // The first back press steps the history back to apply/2 and keeps the activity open. The
        // second back press finds no history left and finishes the activity.
        pressBack(activity);
        assertEquals("https://loan.example/apply/2", web.getUrl());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
