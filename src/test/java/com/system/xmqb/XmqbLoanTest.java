/*
 * Exercises the 贷款 tab's filters, the search screen's tags and the loan detail with its apply web
 * page, all reached from HomeNewActivity. The filter tests change the amount, the period and the
 * owner, then read the list names after each change. One of them rebuilds the fragment view with
 * makeViewAgain first, to check that each edit still starts exactly one load. A row tapped while
 * logged out starts LoginActivity; the tap after logIn is then checked through the intent extras
 * or the server's view records.
 */
package com.system.xmqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.server.ApiServer;
import com.system.xmqb.activity.DetailActivity;
import com.system.xmqb.activity.HomeNewActivity;
import com.system.xmqb.activity.LoginActivity;
import com.system.xmqb.activity.SearchActivity;
import com.system.xmqb.activity.WebViewActivity;
import com.system.xmqb.fragment.LoanFragment2;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The 贷款 tab, the search, the loan detail and the web page, reached from the xmqb launcher. */
public class XmqbLoanTest extends XmqbScreens {

    /**
     * Sends a down and then an up for KEYCODE_BACK through dispatchKeyEvent, the pair a real press
     * produces, so both key-down handling and the default back handling on key-up can act on it.
     */
    static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loanTabFiltersByOwnerAmountAndPeriod() {
        HomeNewActivity activity = start();
        click(activity.findViewById(R.id.ll_dk));
        View loan = tab(activity, R.id.et_qishu);
        TextView[] owners = {loan.findViewById(R.id.tv_1), loan.findViewById(R.id.tv_2),
                loan.findViewById(R.id.tv_3), loan.findViewById(R.id.tv_4)};
        ListView list = loan.findViewById(R.id.lv_data);
        // At first the first owner, 银行, is selected and no amount is set, and four loans show.
        waitForNames(list, "松果分期", "远山大额贷", "白桦经营贷", "云朵安居贷");
        assertEquals("银行", owners[0].getText().toString());
        assertEquals("网贷平台", owners[3].getText().toString());
        assertTrue(owners[0].isSelected());

        ((EditText) loan.findViewById(R.id.et_money)).setText("60000");
        // An amount of 60000 drops 白桦经营贷 and leaves three.
        waitForNames(list, "松果分期", "远山大额贷", "云朵安居贷");
        click(loan.findViewById(R.id.ll_qishu));
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // tv_3 is the third option in the period popup; it fills the period field with 6 and
        // narrows the list to one loan.
        popup.getContentView().findViewById(R.id.tv_3).performClick();
        assertEquals("6", ((EditText) loan.findViewById(R.id.et_qishu)).getText().toString());
        waitForNames(list, "松果分期");
        // Switching to the second owner replaces the list with a wholly different pair.
        owners[1].performClick();
        assertTrue(owners[1].isSelected());
        waitForNames(list, "溪流分期贷", "琥珀信用贷");

        tapRow(list, 0);
        started(activity, LoginActivity.class);
        logIn();
        // After logIn, row 1, 琥珀信用贷, opens DetailActivity with id 19 and the page name 贷款.
        tapRow(list, 1);
        Intent detail = started(activity, DetailActivity.class);
        assertEquals(19, detail.getIntExtra("id", 0));
        assertEquals("贷款", detail.getStringExtra("fromPageName"));

        ((EditText) loan.findViewById(R.id.et_money)).setText("2000000");
        waitFor(() -> loan.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void loanTabViewMadeAgainLoadsOncePerEditAndKeepsItsPopup() {
        HomeNewActivity activity = start();
        click(activity.findViewById(R.id.ll_dk));
        View loan = tab(activity, R.id.et_qishu);
        ListView list = loan.findViewById(R.id.lv_data);
        waitForNames(list, "松果分期", "远山大额贷", "白桦经营贷", "云朵安居贷");
        makeViewAgain(activity, LoanFragment2.class);

        // Shown dialogs are counted before the edit. Exactly one more afterwards means a single
        // load for the edit, even though the view was rebuilt; two would mean a second load had
        // also started.
        int loads = ShadowDialog.getShownDialogs().size();
        ((EditText) loan.findViewById(R.id.et_money)).setText("60000");
        assertEquals(loads + 1, ShadowDialog.getShownDialogs().size());
        waitForNames(list, "松果分期", "远山大额贷", "云朵安居贷");
        click(loan.findViewById(R.id.ll_qishu));
        // The popup is looked up afresh after the rebuild, and picking from it must still fill the
        // period field.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_3).performClick();
        assertEquals("6", ((EditText) loan.findViewById(R.id.et_qishu)).getText().toString());
        // the reload the period sends is in before the test ends
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchSelectsThePassedTagAndAnotherTagReloads() {
        HomeNewActivity home = start();
        RecyclerView homeTags = tab(home, R.id.lv_tuijian).findViewById(R.id.id_recyclerview_horizontal);
        // The home tab must offer six tags; the sixth (index 5) is tapped, and the search screen
        // must open with it checked.
        waitFor(() -> homeTags.getAdapter().getItemCount() == 6);
        layOut(homeTags);
        homeTags.getChildAt(5).findViewById(R.id.rl_bg).performClick();
        SearchActivity search = open(home, SearchActivity.class);
        ListView list = search.findViewById(R.id.lv_tuijian);
        waitForNames(list, "远山大额贷", "白桦经营贷", "溪流分期贷", "云朵安居贷", "苍穹大额分期");
        RecyclerView tags = search.findViewById(R.id.id_recyclerview_horizontal);
        // the checked tag shows at full opacity once its image is in, the others at half; laid out
        // on each try, as the tags may come in after a layout
        waitFor(() -> {
            layOut(tags);
            return tags.getChildCount() == 6 && tags.getChildAt(5).findViewById(R.id.rl_bg).getAlpha() == 1f
                    && tags.getChildAt(0).findViewById(R.id.rl_bg).getAlpha() == 0.5f;
        });

        // Tapping the third tag reloads the list for that tag, and the detail intent later carries
        // fromTagId 3.
        tags.getChildAt(2).findViewById(R.id.rl_bg).performClick();
        waitForNames(list, "松果分期", "蓝鲸信用贷", "石榴信贷", "远山大额贷", "溪流分期贷", "琥珀信用贷");
        tapRow(list, 0);
        started(search, LoginActivity.class);
        logIn();
        tapRow(list, 1);
        Intent detail = started(search, DetailActivity.class);
        assertEquals(5, detail.getIntExtra("id", 0));
        assertEquals("3", detail.getStringExtra("fromTagId"));
        assertEquals("贷款搜索", detail.getStringExtra("fromPageName"));
    }

    @Test
    public void detailShowsTheLoanRecordsTheViewAndItsPageGoesBackInHistory() {
        // Logging in before the start lets the first tap go straight to the detail rather than to
        // LoginActivity.
        logIn();
        HomeNewActivity home = start();
        View homeTab = tab(home, R.id.lv_tuijian);
        ListView list = homeTab.findViewById(R.id.lv_tuijian);
        waitForNames(list, "青禾速借", "云杉小额贷", "橙风快借", "松果分期", "蓝鲸信用贷");
        // The count is taken before row 3, the fourth loan 松果分期, is tapped, so the record it adds
        // is at index before.
        int before = server.views().size();
        tapRow(list, 3);
        DetailActivity detail = open(home, DetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        List<String> texts = texts(detail.findViewById(R.id.sv));
        for (String shown : new String[]{"松果分期", "申请人数:5620人", "参考月息:0.45%", "贷款范围:5000-100000元", "期限范围:6个月-36个月"}) {
            assertTrue(texts.toString(), texts.contains(shown));
        }
        ImageView image = detail.findViewById(R.id.iv_img);
        // The wait requires a decoded bitmap 48 pixels wide, so an unset drawable or any other
        // drawable does not pass.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48);
        waitFor(() -> server.views().size() == before + 1);
        ApiServer.PageView view = server.views().get(before);
        assertEquals("4", view.dataId);
        assertEquals("首页", view.fromPageName);
        assertEquals("1", view.fromCategoryId);

        // apply opens the loan's page, with no flag so no view is recorded
        detail.findViewById(R.id.btn_subimt).performClick();
        WebViewActivity page = open(detail, WebViewActivity.class);
        assertEquals("松果分期", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) page.findViewById(R.id.webView)).getChildAt(0);
        assertEquals("https://loan.example/apply/4", shadowOf(web).getLastLoadedUrl());
        // A link inside the page is simulated by calling the client's shouldOverrideUrlLoading;
        // the assertion requires the client to load that URL into the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://loan.example/apply/4/form");
        assertEquals("https://loan.example/apply/4/form", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing: the two pages are put in its history by hand
        shadowOf(web).pushEntryToHistory("https://loan.example/apply/4");
        shadowOf(web).pushEntryToHistory("https://loan.example/apply/4/form");
        // With two history entries, the first back press calls goBack once and leaves the page
        // open; the second press finishes the activity.
        pressBack(page);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        pressBack(page);
        assertTrue(page.isFinishing());
        // Settling before the count lets any late record arrive, so before + 1 shows the apply
        // page added none.
        settle();
        assertEquals(before + 1, server.views().size());
    }
}
