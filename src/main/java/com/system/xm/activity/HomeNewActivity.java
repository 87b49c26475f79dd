/*
 * Hosts the main screen: a bottom bar of four tabs, each backed by a fragment in one shared
 * container. Tabs switch by hiding every fragment and showing the chosen one. onCreate binds the
 * views, starts the city-list request that fills AppState, and adds all four fragments with only
 * the home one visible. Tab clicks, showLoanFragment and showHomeFragment all run
 * hideAllFragments, resetTabs and selectTab, then a single transaction that creates a fragment
 * only if its field is null. refreshUnreadBadge reads the unread count from AppState, and the back
 * key needs two presses within two seconds to leave.
 */
package com.system.xm.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xm.callback.ProgressCallback;
import com.system.xm.fragment.FastLoanFragment;
import com.system.xm.fragment.HomeFragment;
import com.system.xm.fragment.LoanFragment2;
import com.system.xm.fragment.MyFragment2;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.HttpRequest;
import com.system.xm.model.AppState;
import com.system.xm.model.Province2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNewActivity extends BaseActivity implements View.OnClickListener {

    TextView           unreadBadge;
    LinearLayout       homeTabLayout, loanTabLayout, fastTabLayout, myTabLayout;
    ImageView          homeTabIcon, loanTabIcon, fastTabIcon, myTabIcon;
    TextView           homeTabLabel, loanTabLabel, fastTabLabel, myTabLabel;
    FrameLayout        fragmentContainer;
    LoanFragment2      loanFragment;
    HomeFragment       homeFragment;
    MyFragment2        myFragment;
    FastLoanFragment   fastLoanFragment;
    /**
     * Set to the current activity in onCreate and not cleared here, so it refers to the most
     * recently created HomeNewActivity.
     */
    public static HomeNewActivity instance;
    /**
     * Filled by loadCityList and passed to AppState. Entries are only appended; nothing here
     * clears the list.
     */
    private List<Province2> provinces = new ArrayList<>();
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long lastBackPressTime;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: initFragments adds the four tabs anew.
        super.onCreate(null);
        setContentView(R.layout.activity_home_new);
        instance = this;
        bindViews();
        // The request is asynchronous; initFragments runs right away and does not wait for the
        // city list.
        loadCityList();
        initFragments();
    }

    private void bindViews() {
        homeTabLayout = (LinearLayout) findViewById(R.id.ll_sy);
        loanTabLayout = (LinearLayout) findViewById(R.id.ll_dk);
        fastTabLayout   = (LinearLayout) findViewById(R.id.ll_js);
        myTabLayout   = (LinearLayout) findViewById(R.id.ll_my);

        homeTabIcon = (ImageView) findViewById(R.id.iv_sy);
        loanTabIcon = (ImageView) findViewById(R.id.iv_dk);
        fastTabIcon   = (ImageView) findViewById(R.id.iv_js);
        myTabIcon   = (ImageView) findViewById(R.id.iv_my);

        homeTabLabel = (TextView) findViewById(R.id.tv_sy);
        loanTabLabel = (TextView) findViewById(R.id.tv_dk);
        fastTabLabel   = (TextView) findViewById(R.id.tv_js);
        myTabLabel   = (TextView) findViewById(R.id.tv_my);

        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        unreadBadge       = (TextView) findViewById(R.id.tv_unread);
    }

    private void loadCityList() {
        HttpRequest request = HttpClient.get("https://api.lending.example/api/dictionary/cityList").tag(this);
        request.execute(new ProgressCallback<String>(this, String.class, null) {
            // Cached responses are ignored; only the network result fills the province list.
            @Override public void onCacheResponse(boolean success, String result, Request request, Response response) {
            }

            // Each array element is parsed on its own and appended, and only a complete pass
            // publishes the list to AppState. If a JSONException is thrown partway, AppState is
            // left unchanged, but the elements added before the failure stay in provinces.
            @Override public void onResponse(boolean success, String result, Request request, Response response) {
                try {
                    JSONArray data = new JSONObject(result).getJSONArray("data");
                    Gson gson = new Gson();
                    for (int i = 0; i < data.length(); i++) {
                        // Each element is read back as a JSON string and decoded by Gson into one
                        // Province2; the TypeToken gives Gson the target type.
                        Province2 province = gson.fromJson(data.getString(i), new TypeToken<Province2>() {}.getType());
                        provinces.add(province);
                    }
                    AppState.setProvinces(provinces);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /** 初始化Fragment管理器 */
    private void initFragments() {
        homeTabLayout.setOnClickListener(this);
        loanTabLayout.setOnClickListener(this);
        fastTabLayout.setOnClickListener(this);
        myTabLayout.setOnClickListener(this);

        // Highlights the home tab so the bar matches the fragment shown when the transaction below
        // commits.
        selectTab(homeTabIcon, homeTabLabel);

        FragmentManager        fragmentManager = getFragmentManager();
        FragmentTransaction transaction   = fragmentManager.beginTransaction();

        homeFragment = new HomeFragment();
        fastLoanFragment   = new FastLoanFragment();
        loanFragment = new LoanFragment2();
        myFragment   = new MyFragment2();

        // All four fragments are added up front, so later tab switches only need show and hide.
        // homeFragment is added last, which places it on top in the container.
        transaction.add(R.id.fragment_container, loanFragment);
        transaction.add(R.id.fragment_container, fastLoanFragment);
        transaction.add(R.id.fragment_container, myFragment);
        transaction.add(R.id.fragment_container, homeFragment);

        // Hiding all and then showing home in the same transaction leaves exactly one visible
        // fragment once it commits.
        hideAllFragments(transaction);
        transaction.show(homeFragment);
        transaction.commit();
    }

    /** 刷新消息变化 */
    public void refreshUnreadBadge() {
        // The count is written even when it is 0, although the badge is then hidden. For example,
        // index 3 shows "3" and turns on the MyFragment2 marker, while index 0 hides both.
        unreadBadge.setText(AppState.getIndex() + "");
        if (AppState.getIndex() == 0) {
            unreadBadge.setVisibility(View.GONE);
            if (MyFragment2.instance != null) MyFragment2.instance.setUnreadVisible(false);
        } else {
            unreadBadge.setVisibility(View.VISIBLE);
            if ( MyFragment2.instance != null) MyFragment2.instance.setUnreadVisible(true);
        }
    }

    // ========== Fragment 管理 ==========

    public void hideAllFragments(FragmentTransaction transaction) {
        // The null checks let this run whatever subset of fragments exists. It only queues hides
        // on the given transaction; the caller must commit.
        if (homeFragment != null) transaction.hide(homeFragment);
        if (fastLoanFragment != null)   transaction.hide(fastLoanFragment);
        if (loanFragment != null) transaction.hide(loanFragment);
        if (myFragment != null)   transaction.hide(myFragment);
    }

    /**
     * Marks the label as selected and swaps the icon to its selected image by matching the icon's
     * view id; an icon with any other id keeps its image. It does not clear other tabs, so callers
     * run resetTabs first.
     */
    public void selectTab(ImageView icon, TextView label) {
        label.setSelected(true);
        switch (icon.getId()) {
            case R.id.iv_dk: icon.setImageResource(R.mipmap.ss_select);  break;
            case R.id.iv_sy: icon.setImageResource(R.mipmap.sy_select);  break;
            case R.id.iv_js: icon.setImageResource(R.mipmap.ks_select);  break;
            case R.id.iv_my: icon.setImageResource(R.mipmap.my_select);  break;
        }
    }

    public void exitOnDoubleBack() {
        // With presses at 10000 ms and then 11500 ms, the first shows the toast and stores 10000.
        // The second gives 1500, which is not over 2000, so the activity is removed. A gap of
        // exactly 2000 also exits.
        if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            removeActivity();
        }
    }

    /** 根据类型显示贷款 Fragment */
    public void showLoanFragment(String money) {
        // Runs the same hide, reset, select and show-or-add steps as the loan tab click, then
        // passes the amount to the loan fragment.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        hideAllFragments(ft);
        resetTabs();
        selectTab(loanTabIcon, loanTabLabel);
        if (loanFragment == null) {
            loanFragment = new LoanFragment2();
            ft.add(R.id.fragment_container, loanFragment);
        } else {
            ft.show(loanFragment);
        }
        ft.commit();
        // commit only schedules the transaction, so setMoney runs before the show or add has
        // been applied.
        loanFragment.setMoney(money);
    }

    /** 显示首页 Fragment */
    public void showHomeFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        hideAllFragments(ft);
        resetTabs();
        selectTab(homeTabIcon, homeTabLabel);
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            ft.add(R.id.fragment_container, homeFragment);
        } else {
            ft.show(homeFragment);
        }
        // commitAllowingStateLoss can run after the activity's state has been saved without the
        // IllegalStateException that commit throws in that case. The change may be lost if the
        // activity is later recreated.
        ft.commitAllowingStateLoss();
    }

    /** 重置所有 Tab 为未选中 */
    public void resetTabs() {
        // Returns every icon and label to its unselected image and state, so the following
        // selectTab leaves exactly one tab highlighted.
        homeTabIcon.setSelected(false);
        loanTabIcon.setSelected(false);
        fastTabIcon.setSelected(false);
        myTabIcon.setSelected(false);
        homeTabIcon.setImageResource(R.mipmap.sy);
        loanTabIcon.setImageResource(R.mipmap.ss);
        fastTabIcon.setImageResource(R.mipmap.ks);
        myTabIcon.setImageResource(R.mipmap.my);
        homeTabLabel.setSelected(false);
        loanTabLabel.setSelected(false);
        fastTabLabel.setSelected(false);
        myTabLabel.setSelected(false);
    }

    // ========== 点击事件 ==========

    @Override public void onClick(View v) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The hides are queued before the target is known. They take effect only in the branches
        // that commit.
        hideAllFragments(transaction);

        switch (v.getId()) {
            // ---- 首页 Tab ----
            case R.id.ll_sy:
                resetTabs();
                selectTab(homeTabIcon, homeTabLabel);
                if (homeFragment == null) { homeFragment = new HomeFragment(); transaction.add(R.id.fragment_container, homeFragment); }
                else                      { transaction.show(homeFragment); }
                transaction.commit();
                break;

            // ---- 极速贷款 Tab ----
            case R.id.ll_js:
                resetTabs();
                selectTab(fastTabIcon, fastTabLabel);
                if (fastLoanFragment == null) { fastLoanFragment = new FastLoanFragment(); transaction.add(R.id.fragment_container, fastLoanFragment); }
                else                    { transaction.show(fastLoanFragment); }
                transaction.commit();
                break;

            // ---- 贷款 Tab ----
            case R.id.ll_dk:
                resetTabs();
                selectTab(loanTabIcon, loanTabLabel);
                if (loanFragment == null) { loanFragment = new LoanFragment2(); transaction.add(R.id.fragment_container, loanFragment); }
                else                      { transaction.show(loanFragment); }
                transaction.commit();
                break;

            // ---- 我的 Tab ----
            case R.id.ll_my:
                // With no logged-in customer the transaction is never committed. The queued hides
                // are dropped, and the current tab stays visible and highlighted while
                // LoginActivity opens.
                if (AppState.getCustomer() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    resetTabs();
                    selectTab(myTabIcon, myTabLabel);
                    if (myFragment == null) { myFragment = new MyFragment2(); transaction.add(R.id.fragment_container, myFragment); }
                    else                    { transaction.show(myFragment); }
                    transaction.commit();
                }
                break;
            default: break;
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the ACTION_DOWN of the back key and consumes it by returning true, so the
        // default back handling does not finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitOnDoubleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
