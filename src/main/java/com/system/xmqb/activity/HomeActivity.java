/*
 * Main screen of the app: a bottom bar of four tabs switching between home, loan, fast-loan and
 * profile fragments inside one container. onCreate publishes the activity through the static
 * instance field, loads the city list into AppData in the background, and builds the fragments.
 * Each tab click hides every fragment in one transaction, then shows or adds the chosen one and
 * sets the tab's selected state and the status-bar colour. The profile tab needs a logged-in
 * customer. The back key asks for a second press within two seconds before calling finishAll.
 */
package com.system.xmqb.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.statusbar.tint.StatusBarColorizer;
import com.system.qmqb.R;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.Province2;
import com.system.xmqb.callback.NetworkCallback;
import com.system.xmqb.fragment.FastLoanFragment;
import com.system.xmqb.fragment.HomeNewFragment2;
import com.system.xmqb.fragment.LoanFragment2;
import com.system.xmqb.fragment.MyFragment2;
import com.system.qmqb.http.client.HttpClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：App首页
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    // 切换菜单栏
    public TextView homeTab;
    public TextView loanTab;
    public TextView fastTab;
    public TextView mineTab;
    /**
     * Assigned in onCreate so other screens can reach this activity; it points at the most
     * recently created instance.
     */
    public static HomeActivity instance;
    // 用户 首页
    HomeNewFragment2 homeFragment;
    // 极速贷款
    FastLoanFragment fastFragment;

    // 贷款
    LoanFragment2 loanFragment;
    // 我的
    MyFragment2 mineFragment;

    FrameLayout fragmentContainer;
    SystemBarTintManager tintManager;
    TextView unreadView;
    /**
     * Filled by loadCities and handed to AppData. It is never cleared, so each call appends to it.
     */
    private List<Province2> provinces = new ArrayList<Province2>();

    private void loadCities() {
        HttpClient.get("https://api.lender.example/api/dictionary/cityList")
                .tag(this)
                .execute(new NetworkCallback<String>(this, String.class, null) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray array = jsonObject.getJSONArray("data");
                            Gson gson = new Gson();

                            // Each element of the data array is parsed on its own into a Province2
                            // and appended. If the body has no data array, the exception is only
                            // logged and AppData is not updated.
                            for (int i = 0; i < array.length(); i++) {
                                TypeToken<Province2> typeToken = new TypeToken<Province2>() {};
                                Province2 province = gson.fromJson(array.getString(i), typeToken.getType());
                                provinces.add(province);
                            }

                            // The same list object that was just filled is handed to AppData.
                            AppData.setProvinces(provinces);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        instance = this;
        tintManager = new SystemBarTintManager(this);
        bindViews();
        // The city request runs in the background while the tabs are set up.
        loadCities();
        initTabs();
    }

    /**
     * 视图控件加载
     */
    private void initTabs() {
        // 给切换按钮注册点击事件
        homeTab.setOnClickListener(this);
        loanTab.setOnClickListener(this);
        fastTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        // 拿到 fragmentManager
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // 初始化用户首页
        // 首先设置主页的TextView选中状态
        homeTab.setSelected(true);
        // 定义默认主页的Fragment
        homeFragment = new HomeNewFragment2();
        // 极速贷款Fragment
        fastFragment = new FastLoanFragment();
        // 贷款Fragment
        loanFragment = new LoanFragment2();
        // 我的Fragment
        mineFragment = new MyFragment2();
        // 添加到fragment容器中
        fragmentTransaction.add(R.id.fragment_container, loanFragment);
        // 添加到fragment容器中
        fragmentTransaction.add(R.id.fragment_container, fastFragment);
        // 添加到fragment容器中
        fragmentTransaction.add(R.id.fragment_container, mineFragment);
        // The loan, fast-loan and profile fragments have been added and are hidden here. The home
        // fragment is added and shown last, so it is the only visible page when the transaction
        // commits.
        hideFragments(fragmentTransaction);
        fragmentTransaction.add(R.id.fragment_container, homeFragment);
        fragmentTransaction.show(homeFragment);
        // 提交
        fragmentTransaction.commit();

        // Home is the first tab shown, so the status bar starts with the home colour.
        setStatusBarHomeColor();
    }

    /**
     * 视图初始化
     */
    private void bindViews() {
        // 首页
        homeTab = (TextView) findViewById(R.id.tv_sy);
        // 贷款
        loanTab = (TextView) findViewById(R.id.tv_ks);
        // 极速贷款
        fastTab = (TextView) findViewById(R.id.tv_ss);
        // 我的
        mineTab = (TextView) findViewById(R.id.tv_my);
        // 根据切换按钮加载响应的Fragment
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        // 未读消息
        unreadView = (TextView) findViewById(R.id.tv_unread);
    }

    /**
     * 底部切换按钮还原选中状态
     */
    public void resetTabSelection() {
        // 贷款
        loanTab.setSelected(false);
        // 我的
        mineTab.setSelected(false);
        // 极速贷款
        fastTab.setSelected(false);
        // 首页
        homeTab.setSelected(false);
    }


    /**
     * 隐藏所有的Fragment
     */
    public void hideFragments(FragmentTransaction fragmentTransaction) {
        // 判断用户首页是否为空，不为空则隐藏
        if (homeFragment != null) {
            // Each of the four fragments is hidden only when its field is non-null. The caller
            // shows one of them afterwards in the same transaction.
            fragmentTransaction.hide(homeFragment);
        }
        // 判断极速贷款是否为空，不为空则隐藏
        if (fastFragment != null) {
            fragmentTransaction.hide(fastFragment);
        }

        // 判断贷款是否为空，不为空则隐藏
        if (loanFragment != null) {
            fragmentTransaction.hide(loanFragment);
        }
        // 判断我的是否为空，不为空则隐藏
        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment);
        }
    }

    @Override
    public void onClick(View v) {
        // One transaction per click: every fragment is hidden first and the chosen one shown, so
        // after the commit only the chosen fragment stays visible.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (v.getId()) {
            // 首页
            case R.id.tv_sy:
                // 首页颜色
                setStatusBarHomeColor();
                resetTabSelection();
                // 首页选中
                homeTab.setSelected(true);
                // 如果为空则设置Fragment显示当前界面
                if (homeFragment == null) {
                    homeFragment = new HomeNewFragment2();
                    transaction.add(R.id.fragment_container, homeFragment);
                } else {// 存在显示
                    transaction.show(homeFragment);
                }
                // 提交
                transaction.commit();
                break;
            // 贷款
            case R.id.tv_ks:
                // 状态栏颜色
                setStatusBarPrimary();
                resetTabSelection();
                loanTab.setSelected(true);
                if (loanFragment == null) {
                    loanFragment = new LoanFragment2();
                    transaction.add(R.id.fragment_container, loanFragment);
                } else {
                    transaction.show(loanFragment);
                }
                transaction.commit();
                break;
            // 极速贷款
            case R.id.tv_ss:
                // 状态栏颜色
                setStatusBarPrimary();
                resetTabSelection();
                fastTab.setSelected(true);
                if (fastFragment == null) {
                    fastFragment = new FastLoanFragment();
                    transaction.add(R.id.fragment_container, fastFragment);
                } else {
                    transaction.show(fastFragment);
                }
                transaction.commit();
                break;
            // 我的
            case R.id.tv_my:
                // 状态栏颜色
                setStatusBarPrimary();
                // Without a customer, the login screen opens and the transaction is never
                // committed. The hides therefore do not take effect and the current tab stays
                // selected, although the status bar has already switched to the primary colour.
                if (AppData.getCustomer() == null) {
                    Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    resetTabSelection();
                    mineTab.setSelected(true);
                    if (mineFragment == null) {
                        mineFragment = new MyFragment2();
                        transaction.add(R.id.fragment_container, mineFragment);
                    } else {
                        // 我的界面加载
                        transaction.show(mineFragment);
                    }
                    transaction.commit();
                }
                break;
        }
    }

    /**
     * 状态栏首页颜色
     */
    public void setStatusBarHomeColor() {
        // Below API 19, the status bar colour is left unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarColorizer.setColor(this, this.getResources().getColor(R.color.home_style));
        }
    }

    /**
     * 状态栏颜色
     */
    public void setStatusBarPrimary() {
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarColorizer.setColor(this, this.getResources().getColor(R.color.colorPrimary));
        }
    }



    /**
     * Time of the previous back press in milliseconds. Starting at 0 puts the first press outside
     * the window.
     */
    private long lastBackPressTime = 0;

    /**
     * 双击退出应用
     */
    public void exitOnBackPress() {
        long currentTime = System.currentTimeMillis();
        // The window is 2000 ms. A press at 10,000 ms shows the toast and records that time. A
        // second press at 11,500 ms is 1,500 ms later and calls finishAll, while one at 12,500 ms
        // would show the toast again and restart the window.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            finishAll();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key is intercepted and consumed; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitOnBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics agent is told about each pause and resume of this activity.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
