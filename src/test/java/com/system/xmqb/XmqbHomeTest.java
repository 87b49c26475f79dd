/*
 * Robolectric tests of the xmqb launcher: the city list fetched at start, the home tab's list,
 * specials, ticker, banner and tag chips, the four tabs held in `fragment_container`, the borrow
 * shortcut and the two-press exit. Tests find a tab's root through a view it holds. They wait for
 * asynchronous loads before clicking, and they check the Intent each click starts. Gated entries
 * open `LoginActivity` until `logIn()` sets a customer, after which the same click proceeds.
 */
package com.system.xmqb;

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
import com.system.xmqb.activity.ActionActivity;
import com.system.xmqb.activity.CreditActivity;
import com.system.xmqb.activity.HomeNewActivity;
import com.system.xmqb.activity.LoanActivity;
import com.system.xmqb.activity.LoginActivity;
import com.system.xmqb.activity.SearchActivity;
import com.system.xmqb.activity.WebViewActivity;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.CheckItem;

import org.junit.Test;

/** The xmqb launcher: start, the home tab, the tabs and the exit. */
public class XmqbHomeTest extends XmqbScreens {

    @Test
    public void startLoadsTheCitiesWithTheirCities() {
        // Provinces arrive with their cities nested in `children`. The first province and its
        // first city are checked.
        start();
        waitFor(() -> AppData.getProvinces() != null);
        assertEquals("广东省", AppData.getProvinces().get(0).name);
        assertEquals("广州市", AppData.getProvinces().get(0).children.get(0).name);
    }

    @Test
    public void homeShowsTickerListSpecialsBannerAndTags() {
        HomeNewActivity activity = start();
        View home = tab(activity, R.id.lv_tuijian);
        ListView list = home.findViewById(R.id.lv_tuijian);
        // The recommended list loads asynchronously, so the test waits for its names before
        // checking the specials.
        waitForNames(list, "青禾速借", "云杉小额贷", "橙风快借", "松果分期", "蓝鲸信用贷");
        // The specials row `ll_3` becomes visible and the ticker fills in only after its data
        // arrives.
        waitFor(() -> home.findViewById(R.id.ll_3).getVisibility() == View.VISIBLE
                && texts(home.findViewById(R.id.scrollBanner)).toString().contains("成功借款"));
        assertEquals("远山大额贷", ((TextView) home.findViewById(R.id.tv_1)).getText().toString());
        assertEquals("松果分期", ((TextView) home.findViewById(R.id.tv_3)).getText().toString());

        // the big-loan image opens its page; a special and the banner are behind the login gate
        home.findViewById(R.id.iv_dae_img).performClick();
        // The big-loan image opens its web page without the login gate.
        Intent big = started(activity, WebViewActivity.class);
        assertEquals("大额贷款", big.getStringExtra("name"));
        assertEquals("https://loan.example/big", big.getStringExtra("url"));
        home.findViewById(R.id.ll_1).performClick();
        started(activity, LoginActivity.class);
        View banner = home.findViewById(R.id.banner);
        // The banner has no clickable child until its items arrive, so `clickable` returns null
        // before then.
        waitFor(() -> clickable(banner) != null);
        clickable(banner).performClick();
        started(activity, LoginActivity.class);
        logIn();
        // After `logIn()`, the same banner item opens its web page with its id.
        clickable(banner).performClick();
        Intent web = started(activity, WebViewActivity.class);
        assertEquals("活动", web.getStringExtra("name"));
        assertEquals("https://loan.example/activity/1", web.getStringExtra("url"));
        assertEquals(1, web.getIntExtra("id", 0));

        // a tag opens the search with it
        RecyclerView tags = home.findViewById(R.id.id_recyclerview_horizontal);
        waitFor(() -> tags.getAdapter().getItemCount() == 6);
        // The chips are laid out so that `getChildAt` has views to click.
        layOut(tags);
        // The chip at position 1 carries tag id 2, which is passed to the search as a Serializable
        // extra.
        tags.getChildAt(1).findViewById(R.id.rl_bg).performClick();
        CheckItem tag = (CheckItem) started(activity, SearchActivity.class).getSerializableExtra("tag");
        assertEquals(2, tag.id);
        assertEquals("极速放款", tag.name);

        // 换一批 shows the next batch of the category
        home.findViewById(R.id.ll_change).performClick();
        waitForNames(list, "星河周转金", "麦穗极速贷");

        // shortcuts
        home.findViewById(R.id.ll_loan).performClick();
        started(activity, LoanActivity.class);
        home.findViewById(R.id.ll_action).performClick();
        started(activity, ActionActivity.class);
        home.findViewById(R.id.ll_more).performClick();
        started(activity, SearchActivity.class);
        home.findViewById(R.id.ll_xyk).performClick();
        started(activity, CreditActivity.class);
    }

    @Test
    public void recreatedLauncherHoldsItsFourTabsOnce() {
        // A recreated launcher must not add its tab fragments a second time. A second set would
        // give the container more than four children.
        HomeNewActivity activity = recreated(HomeNewActivity.class);
        ViewGroup container = activity.findViewById(R.id.fragment_container);
        assertEquals(4, container.getChildCount());
        assertTrue(tab(activity, R.id.lv_tuijian).isShown());
    }

    @Test
    public void borrowNeedsAnAmountThenOpensTheLoanTabWithIt() {
        HomeNewActivity activity = start();
        // An empty amount is rejected with a toast. " 3000 " is trimmed to "3000" and carried over
        // to the loan tab's amount field.
        click(activity.findViewById(R.id.tv_jie));
        assertEquals("请输入借款金额", lastToast());
        ((EditText) tab(activity, R.id.lv_tuijian).findViewById(R.id.et_money)).setText(" 3000 ");
        click(activity.findViewById(R.id.tv_jie));
        View loan = tab(activity, R.id.et_qishu);
        assertTrue(loan.isShown());
        assertEquals("3000", ((EditText) loan.findViewById(R.id.et_money)).getText().toString());
    }

    @Test
    public void tabsSwitchMyTabIsBehindLoginAndBackTwiceExits() {
        HomeNewActivity activity = start();
        // Each bottom button shows its tab, and a tab is identified by a view only it holds. The
        // 我的 tab opens login until a customer is set.
        click(activity.findViewById(R.id.ll_dk));
        assertTrue(tab(activity, R.id.et_qishu).isShown());
        click(activity.findViewById(R.id.ll_js));
        assertTrue(tab(activity, R.id.lv_fast).isShown());
        click(activity.findViewById(R.id.ll_my));
        started(activity, LoginActivity.class);
        logIn();
        click(activity.findViewById(R.id.ll_my));
        assertTrue(tab(activity, R.id.ll_msg).isShown());
        click(activity.findViewById(R.id.ll_sy));
        assertTrue(tab(activity, R.id.lv_tuijian).isShown());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast. A second press right after it finishes the
        // launcher.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
