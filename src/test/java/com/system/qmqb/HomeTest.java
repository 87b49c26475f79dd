/*
 * Robolectric tests of the home screen's four tabs, whose root views all sit under
 * fragment_container. start() builds the activity and waits until GloData's list, the
 * recommendation list and the tag strip have all loaded. shownTab() tells which tab is showing by
 * testing one view that only that tab has. tabRoot() climbs to a tab's root so that ids used in
 * more than one tab, such as et_money, can be looked up in the right tab. The tests check the
 * login gate, tab switching, recreation and double-back exit.
 */
package com.system.qmqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.system.qmqb.activity.CreditActivity;
import com.system.qmqb.activity.HomeNewActivity;
import com.system.qmqb.activity.LoanActivity;
import com.system.qmqb.activity.LoginActivity;
import com.system.qmqb.activity.SearchActivity;
import com.system.qmqb.activity.WebViewActivity;
import com.system.qmqb.bean.CustomerDTO;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.bean.SearchTag;
import com.system.qmqb.bean.TuiJian;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTestBase {

    private HomeNewActivity start() {
        ActivityController<HomeNewActivity> controller = Robolectric.buildActivity(HomeNewActivity.class).setup();
        final HomeNewActivity activity = controller.get();
        // All three conditions must hold together, so every test starts with cities,
        // recommendations and tags already in place.
        waitFor(() -> GloData.getList() != null && ((ListView) activity.findViewById(R.id.lv_tuijian)).getCount() > 0
                && ((RecyclerView) activity.findViewById(R.id.id_recyclerview_horizontal)).getAdapter().getItemCount() > 0);
        return activity;
    }

    /** The tab whose view is shown: home, loan, fast or my. */
    private String shownTab(HomeNewActivity activity) {
        // isShown() is false when any ancestor is hidden, so only the visible tab's marker view
        // matches. If none matches, the result is null.
        if (activity.findViewById(R.id.lv_tuijian).isShown()) return "home";
        if (activity.findViewById(R.id.et_qishu).isShown()) return "loan";
        if (activity.findViewById(R.id.lv_fast).isShown()) return "fast";
        if (activity.findViewById(R.id.ll_msg).isShown()) return "my";
        return null;
    }

    /** The root view of the tab that holds the view with the given id. */
    static View tabRoot(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        // The view must lie inside fragment_container. The loop stops at the child whose parent
        // has that id, which is the tab's root.
        while (((View) view.getParent()).getId() != R.id.fragment_container) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void startOpensHomeTabAndLoadsCities() {
        HomeNewActivity activity = start();
        assertEquals("home", shownTab(activity));
        // Both GloData's list and the child list of its first entry must be non-empty after
        // start().
        assertFalse(GloData.getList().isEmpty());
        assertFalse(GloData.getList().get(0).child.isEmpty());
    }

    @Test
    public void homeShowsTickerListSpecialsBannerAndTags() {
        HomeNewActivity activity = start();
        // The ticker and the ll_3 block become visible only after their data arrives, so the test
        // waits for both.
        waitFor(() -> activity.findViewById(R.id.scrollBanner).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.ll_3).getVisibility() == View.VISIBLE);
        String texts = texts(activity.findViewById(R.id.scrollBanner)).toString();
        assertTrue(texts, texts.contains("成功借款"));
        ListView list = activity.findViewById(R.id.lv_tuijian);
        TuiJian first = (TuiJian) list.getAdapter().getItem(0);
        assertTrue(texts(list).contains(first.name));
        assertFalse(((TextView) activity.findViewById(R.id.tv_1)).getText().toString().isEmpty());

        // a special behind the login gate
        activity.findViewById(R.id.ll_1).performClick();
        // No customer is set in this test, so the special opens LoginActivity instead of its page.
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // 换一批 shows the next page of the category
        activity.findViewById(R.id.ll_change).performClick();
        // The test passes once the list's first item has a different id from the one it had before
        // 换一批.
        waitFor(() -> list.getAdapter().getCount() > 0 && ((TuiJian) list.getAdapter().getItem(0)).id != first.id);

        // a tag opens the search screen with that tag
        RecyclerView tags = activity.findViewById(R.id.id_recyclerview_horizontal);
        // The strip must be measured and laid out before it has child views to click.
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 200);
        tags.getChildAt(1).findViewById(R.id.rl_bg).performClick();
        Intent search = nextStarted(activity);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertNotNull(search.getSerializableExtra("tag"));
        assertFalse(((SearchTag) search.getSerializableExtra("tag")).name.isEmpty());

        // shortcuts
        activity.findViewById(R.id.ll_loan).performClick();
        assertEquals(LoanActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.ll_xyk).performClick();
        assertEquals(CreditActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void bannerClickOpensWebPageOnceLoggedIn() {
        HomeNewActivity activity = start();
        // Setting a customer first lets the banner click go straight to WebViewActivity with the
        // name 活动.
        GloData.setCustomerDTO(new CustomerDTO());
        View banner = activity.findViewById(R.id.banner);
        waitFor(() -> texts(banner) != null && clickableChild(banner) != null);
        clickableChild(banner).performClick();
        Intent web = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("活动", web.getStringExtra("name"));
        assertNotNull(web.getStringExtra("url"));
    }

    private static View clickableChild(View view) {
        // The search is depth-first and returns the first non-group view that has a click
        // listener. A ViewGroup is never returned, even if it is clickable itself, and null means
        // nothing was found.
        if (view.hasOnClickListeners() && !(view instanceof android.view.ViewGroup)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickableChild(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void borrowNeedsAnAmountThenOpensLoanTabWithIt() {
        HomeNewActivity activity = start();
        // With the amount empty, 借款 only shows the 请输入借款金额 toast and stays on the home tab.
        activity.findViewById(R.id.tv_jie).performClick();
        settle();
        assertEquals("请输入借款金额", lastToast());

        ((EditText) tabRoot(activity, R.id.lv_tuijian).findViewById(R.id.et_money)).setText("3000");
        activity.findViewById(R.id.tv_jie).performClick();
        settle();
        // Once an amount is entered, 借款 switches to the loan tab and copies 3000 into that tab's
        // own et_money.
        assertEquals("loan", shownTab(activity));
        EditText loanMoney = tabRoot(activity, R.id.et_qishu).findViewById(R.id.et_money);
        assertEquals("3000", loanMoney.getText().toString());
    }

    @Test
    public void tabsSwitchAndMyTabNeedsLogin() {
        HomeNewActivity activity = start();
        activity.findViewById(R.id.ll_dk).performClick();
        settle();
        assertEquals("loan", shownTab(activity));
        activity.findViewById(R.id.ll_js).performClick();
        settle();
        assertEquals("fast", shownTab(activity));
        activity.findViewById(R.id.ll_my).performClick();
        // The my tab needs a login, so its click starts LoginActivity instead of switching tabs.
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.ll_sy).performClick();
        settle();
        assertEquals("home", shownTab(activity));
    }

    @Test
    public void recreatedHomeHoldsEachTabOnce() {
        HomeNewActivity activity = recreated(HomeNewActivity.class);
        // After recreation, fragment_container must hold exactly 4 children, one per tab, with the
        // home tab showing.
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        assertEquals("home", shownTab(activity));
    }

    @Test
    public void backTwiceExits() {
        HomeNewActivity activity = start();
        // The first back key only shows the toast and leaves the activity running. A second back
        // sent right after it finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
