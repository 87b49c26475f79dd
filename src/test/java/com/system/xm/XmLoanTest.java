/*
 * Tests the loan tab's filters and the fast tab's categories. The loan tab's list changes when the
 * tv_1/tv_2 choice, the amount field or the period popup changes, and the tests poll names() until
 * the expected loans appear or vanish. One test rebuilds the fragment's view and checks that an
 * edit still shows a single load and that the period popup still works. The fast test follows a
 * category into FastDetailActivity, pages and refreshes it, and checks the page view the server
 * records once the web page opens.
 */
package com.system.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.server.ApiServer;
import com.system.xm.activity.DetailActivity;
import com.system.xm.activity.FastDetailActivity;
import com.system.xm.activity.HomeNewActivity;
import com.system.xm.activity.WebViewActivity;
import com.system.xm.fragment.LoanFragment2;
import com.system.xm.model.Choice;
import com.system.xm.model.RecommendItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class XmLoanTest extends XmTestBase {

    /** The loan names the list's adapter holds (header and footer rows left out). */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The null check lets names() be polled before the adapter is set, returning an empty list
        // instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RecommendItem) {
                names.add(((RecommendItem) adapter.getItem(i)).name);
            }
        }
        return names;
    }

    @Test
    public void loanTabFiltersByOwnerAmountAndPeriod() {
        HomeNewActivity activity = startHome();
        login();
        activity.findViewById(R.id.ll_dk).performClick();
        View tab = tabRoot(activity, R.id.et_qishu);
        ListView list = tab.findViewById(R.id.lv_data);
        waitFor(() -> names(list).contains("松果分期"));
        // The tab starts on tv_1, whose text is 银行; its list holds 松果分期 but not 青禾速借.
        assertEquals("银行", ((TextView) tab.findViewById(R.id.tv_1)).getText().toString());
        assertFalse(names(list).contains("青禾速借"));

        // Switching to tv_2 reloads the list: 云杉小额贷 appears and 松果分期 drops out.
        tab.findViewById(R.id.tv_2).performClick();
        waitFor(() -> names(list).contains("云杉小额贷") && !names(list).contains("松果分期"));

        tab.findViewById(R.id.tv_1).performClick();
        ((EditText) tab.findViewById(R.id.et_money)).setText("300000");
        // Back on tv_1, an amount of 300000 keeps 白桦经营贷 and filters out 松果分期.
        waitFor(() -> names(list).contains("白桦经营贷") && !names(list).contains("松果分期"));

        ((EditText) tab.findViewById(R.id.et_money)).setText("");
        // The amount is cleared and settled before the period is chosen, so the period filter is
        // checked on its own.
        settle();
        tab.findViewById(R.id.ll_qishu).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup takes the ll_qishu row's width, which must already be laid out and greater
        // than zero.
        assertEquals(tab.findViewById(R.id.ll_qishu).getWidth(), popup.getWidth());
        assertTrue(popup.getWidth() > 0);
        // The popup's tv_3 picks a period of 6, which narrows the list to 松果分期 alone.
        popup.getContentView().findViewById(R.id.tv_3).performClick();
        assertEquals("6", ((TextView) tab.findViewById(R.id.et_qishu)).getText().toString());
        waitFor(() -> names(list).equals(List.of("松果分期")));

        ((EditText) tab.findViewById(R.id.et_money)).setText("1");
        // An amount of 1 with period 6 matches nothing: the no-data view shows and the list is
        // hidden.
        waitFor(() -> tab.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        ((EditText) tab.findViewById(R.id.et_money)).setText("");
        // Clearing the amount brings the list back with its one loan; tapping it opens
        // DetailActivity for id 4.
        waitFor(() -> list.getVisibility() == View.VISIBLE && names(list).size() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = nextStarted(activity);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, detail.getIntExtra("id", 0));
    }

    @Test
    public void loanTabViewMadeAgainLoadsOncePerEditAndKeepsItsPopup() {
        HomeNewActivity activity = startHome();
        activity.findViewById(R.id.ll_dk).performClick();
        View tab = tabRoot(activity, R.id.et_qishu);
        ListView list = tab.findViewById(R.id.lv_data);
        waitFor(() -> names(list).contains("松果分期"));
        // Rebuilds LoanFragment2's view; the same tab and list references are then used to check
        // the edit and popup.
        makeViewAgain(activity, LoanFragment2.class);

        // Shown dialogs are counted as loads. One amount edit must add exactly one, so an edit
        // that loaded twice would fail here.
        int loads = ShadowDialog.getShownDialogs().size();
        ((EditText) tab.findViewById(R.id.et_money)).setText("300000");
        assertEquals(loads + 1, ShadowDialog.getShownDialogs().size());
        waitFor(() -> names(list).contains("白桦经营贷") && !names(list).contains("松果分期"));

        tab.findViewById(R.id.ll_qishu).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_3).performClick();
        assertEquals("6", ((TextView) tab.findViewById(R.id.et_qishu)).getText().toString());
        // the reload the period sends is in before the test ends
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fastCategoryPagesRefreshesAndOpensWebPage() {
        HomeNewActivity activity = startHome();
        activity.findViewById(R.id.ll_js).performClick();
        ListView categories = activity.findViewById(R.id.lv_fast);
                // Three categories are expected; position 1 is 小额极速, passed to the next screen as
                // a Choice extra.
                waitFor(() -> categories.getAdapter().getCount() == 3);
        categories.performItemClick(null, 1, 0);
        Intent intent = nextStarted(activity);
        assertEquals("小额极速", ((Choice) intent.getSerializableExtra("fast")).name);

        // The detail screen is built from the captured intent, so it sees the same extras a real
        // start would carry.
        FastDetailActivity fast = Robolectric.buildActivity(FastDetailActivity.class, intent).setup().get();
        assertEquals("小额极速", ((TextView) fast.findViewById(R.id.tv_title)).getText().toString());
        ListView list = fast.findViewById(R.id.lv_data);
        waitFor(() -> names(list).size() == 7);
        assertEquals("竹简借款", names(list).get(0));

        // Tapping the load-more footer when the first page is the whole set toasts 暂无更多数据 and
        // leaves the count at 7.
        ListAdapter adapter = list.getAdapter();
        ViewGroup footer = (ViewGroup) adapter.getView(adapter.getCount() - 1, null, list);
        footer.getChildAt(0).performClick();
        waitFor(() -> "暂无更多数据".equals(lastToast()));
        assertEquals(7, names(list).size());

        // A refresh reloads the same 7 rows. The count taken after settle shows nothing was
        // appended a second time.
        fast.onRefresh();
        waitFor(() -> names(list).size() == 7);
        settle();
        assertEquals(7, names(list).size());

        login();
        list.performItemClick(null, 1, 0);
        Intent web = nextStarted(fast);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://loan.example/apply/8", web.getStringExtra("url"));
        // Building the web page is followed by a recorded view. The last one must carry loan 8,
        // the fast page name and category id 2.
        Robolectric.buildActivity(WebViewActivity.class, web).setup();
        waitFor(() -> !server.views().isEmpty());
        ApiServer.PageView view = server.views().get(server.views().size() - 1);
        assertEquals("8", view.dataId);
        assertEquals("快速贷款", view.fromPageName);
        assertEquals("2", view.fromCategoryId);
    }
}
