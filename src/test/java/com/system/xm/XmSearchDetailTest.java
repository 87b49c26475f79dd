/*
 * Robolectric tests that drive the xm search, loan detail and web pages against the `server`
 * object, checking what each screen shows, which activity it starts next and which page views the
 * server records. Each test builds its activity from an Intent whose extras stand in for the
 * calling screen, then uses `waitFor` to wait out the asynchronous loads before it clicks. A gated
 * click first opens `LoginActivity`. After `login()` puts a customer in AppState, the same click
 * goes through. Page views are read from the server's recorded list, with the newest last.
 */
package com.system.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.server.ApiServer;
import com.system.xm.activity.DetailActivity;
import com.system.xm.activity.LoginActivity;
import com.system.xm.activity.SearchActivity;
import com.system.xm.activity.WebViewActivity;
import com.system.xm.model.Filter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class XmSearchDetailTest extends XmTestBase {

    /**
     * Returns the newest recorded page view. `get(size - 1)` throws on an empty list, so callers
     * check that `views()` is non-empty first, as the waits below do.
     */
    private ApiServer.PageView lastView() {
        List<ApiServer.PageView> views = server.views();
        return views.get(views.size() - 1);
    }

    @Test
    public void searchShowsPassedTagThenAnotherTagThenDetail() {
        // With tag id 3 passed as the "tag" extra, the list loads that tag's loans, and the chip
        // at position 2 later shows as the selected one.
        Filter tag = new Filter();
        tag.id = 3;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("tag", tag);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_tuijian);
        waitFor(() -> XmLoanTest.names(list).equals(List.of("松果分期", "蓝鲸信用贷", "石榴信贷", "远山大额贷", "溪流分期贷", "琥珀信用贷")));
        RecyclerView tags = activity.findViewById(R.id.id_recyclerview_horizontal);
        waitFor(() -> tags.getAdapter().getItemCount() == 6);
        // A RecyclerView creates no child views until it is measured and laid out, so `getChildAt`
        // would return null without these two calls. The wide bounds let the chips at positions 0
        // and 2 be laid out.
        tags.measure(0, 0);
        tags.layout(0, 0, 2000, 200);
        // Selection is shown through alpha on `rl_bg`: 1.0 for the chosen chip and 0.5 for the
        // others.
        waitFor(() -> tags.getChildAt(2).findViewById(R.id.rl_bg).getAlpha() == 1.0f
                && tags.getChildAt(0).findViewById(R.id.rl_bg).getAlpha() == 0.5f);

        // Choosing the first chip changes the tag, and the list reloads with a different set of
        // loans.
        tags.getChildAt(0).findViewById(R.id.rl_bg).performClick();
        waitFor(() -> XmLoanTest.names(list).equals(List.of("青禾速借", "蓝鲸信用贷", "麦穗极速贷", "海棠消费贷", "鹿角随借", "琥珀信用贷")));

        // With no customer in AppState, the row click goes to `LoginActivity`. After `login()`,
        // the same click opens the detail.
        list.performItemClick(null, 0, 0);
        assertEquals(LoginActivity.class.getName(), started(activity));
        login();
        list.performItemClick(null, 0, 0);
        Intent detail = nextStarted(activity);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0 of the reloaded list carries loan id 1. The search screen passes its own page name
        // for the detail to record.
        assertEquals(1, detail.getIntExtra("id", 0));
        assertEquals("贷款搜索", detail.getStringExtra("fromPageName"));
    }

    @Test
    public void detailShowsLoanRecordsViewAndApplies() {
        // `fromCategoryId` is passed as a String, not an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("id", 4).putExtra("fromPageName", "贷款").putExtra("fromCategoryId", "1");
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        waitFor(() -> "松果分期".equals(((TextView) activity.findViewById(R.id.tv_name)).getText().toString()));
        // Both labels are built from the loaded loan: a count with its prefix and unit, and the
        // range as min-max with a currency suffix.
        assertEquals("申请人数:5620人", ((TextView) activity.findViewById(R.id.tv_applyCount)).getText().toString());
        assertEquals("贷款范围:5000-100000元", ((TextView) activity.findViewById(R.id.tv_amount)).getText().toString());
        // The view record arrives asynchronously. The test waits until the newest record's
        // `dataId`, a String, is "4" before it reads the page name taken from the extra.
        waitFor(() -> !server.views().isEmpty() && "4".equals(lastView().dataId));
        assertEquals("贷款", lastView().fromPageName);

        // The apply button is behind the same login gate as the search rows.
        activity.findViewById(R.id.btn_subimt).performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
        login();
        activity.findViewById(R.id.btn_subimt).performClick();
        Intent web = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The apply URL ends with the loan id taken from the "id" extra.
        assertEquals("https://loan.example/apply/4", web.getStringExtra("url"));
    }

    @Test
    public void webPageLoadsUrlRecordsViewAndGoesBackInHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("name", "青禾速借").putExtra("url", "https://loan.example/apply/1")
                .putExtra("id", 1).putExtra("flag", "1").putExtra("fromPageName", "贷款推荐");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("青禾速借", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        com.tencent.smtt.sdk.WebView web = activity.findViewById(R.id.webView);
        // The URL from the extra is loaded during `setup()`, before any wait.
        assertEquals("https://loan.example/apply/1", web.getUrl());
        // The view is recorded with the id and the `fromPageName` from the extras. The "flag"
        // extra is passed as the String "1".
        waitFor(() -> !server.views().isEmpty() && "1".equals(lastView().dataId) && "贷款推荐".equals(lastView().fromPageName));

        // the page moves on: the stand-in's history holds both pages
        android.webkit.WebView inner = (android.webkit.WebView) web.getChildAt(0);
        // Two history entries make `canGoBack` true, so the back key is taken by the page and not
        // by the activity.
        shadowOf(inner).pushEntryToHistory("https://loan.example/apply/1");
        shadowOf(inner).pushEntryToHistory("https://loan.example/apply/1/step2");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // `onKeyDown` returns true when the key is handled. Here the activity steps back one page
        // in history and does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("https://loan.example/apply/1", web.getUrl());
        assertFalse(activity.isFinishing());
        assertFalse(web.canGoBack()); // the next back leaves the page
    }
}
