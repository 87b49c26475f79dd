/*
 * Drives the home screen of HomeNewActivity under Robolectric. Each test starts the activity,
 * clicks views and checks which screen was started, what extras it carried, which tab is shown or
 * which toast appeared. The names, URLs and ids asserted here are fixed by the test data behind
 * the base class. Entries that need a login are tried twice: first a click that must start
 * LoginActivity, then login() and the same click again.
 */
package com.system.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xm.activity.ActionActivity;
import com.system.xm.activity.CreditActivity;
import com.system.xm.activity.HomeNewActivity;
import com.system.xm.activity.LoanActivity;
import com.system.xm.activity.LoginActivity;
import com.system.xm.activity.SearchActivity;
import com.system.xm.activity.WebViewActivity;
import com.system.xm.model.AppState;
import com.system.xm.model.Filter;
import com.system.xm.model.RecommendItem;

import org.junit.Test;

public class XmHomeTest extends XmTestBase {

    private HomeNewActivity start() {
        HomeNewActivity activity = startHome();
        // Waits for the recommend list, the tag RecyclerView and the home tab's ll_3 row all at
        // once. Requiring all three means a test that reads any of them sees loaded content rather
        // than an empty adapter.
        waitFor(() -> ((ListView) activity.findViewById(R.id.lv_tuijian)).getCount() > 0
                && ((RecyclerView) activity.findViewById(R.id.id_recyclerview_horizontal)).getAdapter().getItemCount() > 0
                && tabRoot(activity, R.id.lv_tuijian).findViewById(R.id.ll_3).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The tab shown: home, loan, fast or my. */
    private String shownTab(HomeNewActivity activity) {
        // Checks home, loan, fast and my in that order, using a view found only in each tab.
        // isShown is false when any ancestor is hidden, so only the visible tab's view passes.
        // When none is shown it returns null, which makes an assertEquals on a tab name fail.
        if (activity.findViewById(R.id.lv_tuijian).isShown()) return "home";
        if (activity.findViewById(R.id.et_qishu).isShown()) return "loan";
        if (activity.findViewById(R.id.lv_fast).isShown()) return "fast";
        if (activity.findViewById(R.id.ll_msg).isShown()) return "my";
        return null;
    }

    @Test
    public void startLoadsCities() {
        // Only the start is needed here: the province list in AppState is filled as a result of
        // launching home.
        startHome();
        assertFalse(AppState.getProvinces().isEmpty());
        // Reads the first city of the first province, so the tree must be filled with children and
        // not only top-level provinces.
        assertEquals("广州市", AppState.getProvinces().get(0).children.get(0).name);
    }

    @Test
    public void homeShowsTickerListBigLoanAndSpecials() {
        HomeNewActivity activity = start();
        // The ticker is waited on apart from start(), because start() does not wait for it.
        waitFor(() -> activity.findViewById(R.id.scrollBanner).getVisibility() == View.VISIBLE);
        assertTrue(texts(activity.findViewById(R.id.scrollBanner)).toString().contains("成功借款"));
        ListView list = activity.findViewById(R.id.lv_tuijian);
        // Compares against the adapter's own first item rather than a fixed name, so the check
        // follows whichever loan comes first.
        assertTrue(texts(list).contains(((RecommendItem) list.getAdapter().getItem(0)).name));
        View home = tabRoot(activity, R.id.lv_tuijian);
        assertEquals("远山大额贷", ((TextView) home.findViewById(R.id.tv_1)).getText().toString());
        assertEquals("松果分期", ((TextView) home.findViewById(R.id.tv_3)).getText().toString());

        // No login precedes this click, yet it yields a page with a url extra, so the big-loan
        // image is not login-guarded, unlike the ll_1 row below.
        activity.findViewById(R.id.iv_dae_img).performClick();
        Intent big = nextStarted(activity);
        assertEquals("https://loan.example/big", big.getStringExtra("url"));
        home.findViewById(R.id.ll_1).performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
    }

    @Test
    public void bannerOpensWebPageBehindLogin() {
        HomeNewActivity activity = start();
        View banner = activity.findViewById(R.id.banner);
        // The banner is polled until it has a clickable child before the first click.
        waitFor(() -> clickableChild(banner) != null);
        clickableChild(banner).performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
        // After login the same banner click must reach WebViewActivity, carrying the banner's url
        // and id 1.
        login();
        clickableChild(banner).performClick();
        Intent web = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://loan.example/activity/1", web.getStringExtra("url"));
        assertEquals(1, web.getIntExtra("id", 0));
    }

    @Test
    public void tagOpensSearchWithIt() {
        HomeNewActivity activity = start();
        RecyclerView tags = activity.findViewById(R.id.id_recyclerview_horizontal);
        // Measuring and laying out the RecyclerView by hand creates its child views, so
        // getChildAt(1) has a view to click.
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 200);
        // Clicks the second tag (index 1); the search intent must carry that tag's Filter.
        tags.getChildAt(1).findViewById(R.id.rl_bg).performClick();
        Intent search = nextStarted(activity);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("极速放款", ((Filter) search.getSerializableExtra("tag")).name);
    }

    @Test
    public void changeShowsAnotherPage() {
        HomeNewActivity activity = start();
        ListView list = activity.findViewById(R.id.lv_tuijian);
        // The first row's id is captured before clicking ll_change, so the wait can tell that a
        // different page replaced it.
        int first = ((RecommendItem) list.getAdapter().getItem(0)).id;
        activity.findViewById(R.id.ll_change).performClick();
        waitFor(() -> ((RecommendItem) list.getAdapter().getItem(0)).id != first);
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        HomeNewActivity activity = start();
        // None of these shortcuts needs a login: each click directly yields the named activity.
        activity.findViewById(R.id.ll_loan).performClick();
        assertEquals(LoanActivity.class.getName(), started(activity));
        activity.findViewById(R.id.ll_action).performClick();
        assertEquals(ActionActivity.class.getName(), started(activity));
        activity.findViewById(R.id.ll_more).performClick();
        assertEquals(SearchActivity.class.getName(), started(activity));
        activity.findViewById(R.id.ll_xyk).performClick();
        assertEquals(CreditActivity.class.getName(), started(activity));
    }

    @Test
    public void borrowNeedsAnAmountThenOpensLoanTabWithIt() {
        HomeNewActivity activity = start();
        // A first tap with an empty amount must only toast the request for an amount.
        activity.findViewById(R.id.tv_jie).performClick();
        settle();
        assertEquals("请输入借款金额", lastToast());
        ((EditText) tabRoot(activity, R.id.lv_tuijian).findViewById(R.id.et_money)).setText("3000");
        // With 3000 typed into the home tab's et_money, the same tap switches to the loan tab. It
        // also copies the amount into the loan tab's own et_money, a different view found under
        // the loan tab root.
        activity.findViewById(R.id.tv_jie).performClick();
        settle();
        assertEquals("loan", shownTab(activity));
        EditText loanMoney = tabRoot(activity, R.id.et_qishu).findViewById(R.id.et_money);
        assertEquals("3000", loanMoney.getText().toString());
    }

    @Test
    public void recreatedHomeHoldsEachTabOnce() {
        HomeNewActivity activity = recreated(HomeNewActivity.class);
        // After recreation the container must hold exactly four children, one per tab, with home
        // shown.
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        assertEquals("home", shownTab(activity));
    }

    @Test
    public void tabsSwitchMyTabNeedsLoginAndBackTwiceExits() {
        HomeNewActivity activity = start();
        // ll_dk, ll_js, ll_my and ll_sy switch to the loan, fast, my and home tabs. settle() after
        // each click lets the switch finish before shownTab reads visibility.
        activity.findViewById(R.id.ll_dk).performClick();
        settle();
        assertEquals("loan", shownTab(activity));
        activity.findViewById(R.id.ll_js).performClick();
        settle();
        assertEquals("fast", shownTab(activity));
        // The my tab is guarded: before login, the click starts LoginActivity instead of switching
        // tabs.
        activity.findViewById(R.id.ll_my).performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
        login();
        activity.findViewById(R.id.ll_my).performClick();
        settle();
        assertEquals("my", shownTab(activity));
        activity.findViewById(R.id.ll_sy).performClick();
        settle();
        assertEquals("home", shownTab(activity));

        // Back is sent twice. The first press only toasts and leaves the activity running; the
        // second, sent straight after, finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
