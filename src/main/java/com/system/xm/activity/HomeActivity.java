/*
 * The main screen: four bottom tabs that each show a fragment in one shared container. setupTabs
 * adds all four fragments in one transaction with only the home fragment visible. Each tab click
 * hides every fragment and shows the chosen one, creating it if its field is null, and switches
 * the status bar colour. The My tab requires a customer in AppState and otherwise opens login. On
 * start the screen also loads the province/city dictionary into AppState, and it reports pause and
 * resume to the Umeng analytics agent. Exiting takes two back presses within two seconds.
 */
package com.system.xm.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.statusbar.tint.StatusBarColorizer;
import com.system.qmqb.R;
import com.system.xm.callback.ProgressCallback;
import com.system.xm.fragment.FastLoanFragment;
import com.system.xm.fragment.HomeFragment;
import com.system.xm.fragment.LoanFragment2;
import com.system.xm.fragment.MyFragment2;
import com.system.xm.model.AppState;
import com.system.xm.model.Province2;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate so other classes can reach the current home screen.
     */
    public static HomeActivity instance;

    //底部的四个Tab
    public TextView tabHome, tabLoan, tabFast, tabMy;

    HomeFragment homeFragment;
    FastLoanFragment fastLoanFragment;
    LoanFragment2 loanFragment;
    MyFragment2 myFragment;

    FrameLayout container;

    SystemBarTintManager tintManager;

    //未读数字
    TextView unreadText;

    //省级数据
    private List<Province2> provinces = new ArrayList<>();

    //返回计时
    private long lastBackTime = 0;

    //加载省市区域数据
    private void loadCities() {
        // No cache mode is set here, so the client's default behaviour applies.
        GetRequest getRequest = HttpClient.get("https://api.lender.example/api/dictionary/cityList").tag(this);
        getRequest.execute(new ProgressCallback<String>(this, String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    Gson gson = new Gson();
                    // Each array element is parsed into its own Province2 and appended in server
                    // order.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String provinceJson = jsonArray.getString(i);
                        Province2 province = gson.fromJson(provinceJson, new TypeToken<Province2>() {
                        }.getType());
                        provinces.add(province);
                    }
                    // Published only after the whole array is parsed; a JSONException part way
                    // through skips publishing.
                    AppState.setProvinces(provinces);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                super.onError(isFromCache, call, response, e);
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {

            }
        });
    }


    private void setupTabs() {
        tabHome.setOnClickListener(this);
        tabLoan.setOnClickListener(this);
        tabFast.setOnClickListener(this);
        tabMy.setOnClickListener(this);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        tabHome.setSelected(true);

        homeFragment = new HomeFragment();
        fastLoanFragment = new FastLoanFragment();
        loanFragment = new LoanFragment2();
        myFragment = new MyFragment2();

        // The other three are added first and hidden together, then home is added and shown, so
        // only home is visible after commit.
        transaction.add(R.id.fragment_container, loanFragment);
        transaction.add(R.id.fragment_container, fastLoanFragment);
        transaction.add(R.id.fragment_container, myFragment);

        hideFragments(transaction);
        transaction.add(R.id.fragment_container, homeFragment);
        transaction.show(homeFragment);
        transaction.commit();

        // Home uses its own status bar colour, and the other tabs switch to the primary colour.
        setStatusBarHome();

    }

    private void bindViews() {
        tabHome = (TextView) findViewById(R.id.tv_sy);
        tabLoan = (TextView) findViewById(R.id.tv_ks);
        tabFast = (TextView) findViewById(R.id.tv_ss);
        tabMy = (TextView) findViewById(R.id.tv_my);
        container = (FrameLayout) findViewById(R.id.fragment_container);
        unreadText = (TextView) findViewById(R.id.tv_unread);

    }


    public void clearTabSelection() {
        tabLoan.setSelected(false);
        tabMy.setSelected(false);
        tabFast.setSelected(false);
        tabHome.setSelected(false);
    }


    //便于切换Fragment时 隐藏前面显示的Fragment
    public void hideFragments(FragmentTransaction transaction) {
        // The null checks let this run before any fragment has been created.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (fastLoanFragment != null) {
            transaction.hide(fastLoanFragment);
        }
        if (loanFragment != null) {
            transaction.hide(loanFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }

    }

    public void handleBackPress() {
        // For example, presses at 0 ms and 1500 ms exit on the second press, while presses at 0 ms
        // and 2500 ms show the hint twice.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            removeActivity();
        }
    }

    public void setStatusBarHome() {
        // Status bar colouring is applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarColorizer.setColor(this, getResources().getColor(R.color.home_style));
        }
    }

    public void setStatusBarPrimary() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarColorizer.setColor(this, getResources().getColor(R.color.colorPrimary));
        }
    }




    @Override
    public void onClick(View v) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every click starts by hiding all fragments in the same transaction that then shows or
        // adds the chosen one.
        hideFragments(transaction);
        switch (v.getId()) {
            case R.id.tv_sy:
                setStatusBarHome();
                clearTabSelection();
                tabHome.setSelected(true);
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.fragment_container, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                transaction.commit();
                break;
            case R.id.tv_ks:
                setStatusBarPrimary();
                clearTabSelection();
                tabLoan.setSelected(true);
                if (loanFragment == null) {
                    loanFragment = new LoanFragment2();
                    transaction.add(R.id.fragment_container, loanFragment);
                } else {
                    transaction.show(loanFragment);
                }
                transaction.commit();
                break;
            case R.id.tv_ss:
                setStatusBarPrimary();
                clearTabSelection();
                tabFast.setSelected(true);
                if (fastLoanFragment == null) {
                    fastLoanFragment = new FastLoanFragment();
                    transaction.add(R.id.fragment_container, fastLoanFragment);
                } else {
                    transaction.show(fastLoanFragment);
                }
                transaction.commit();
                break;
            case R.id.tv_my:
                setStatusBarPrimary();
                // When no customer is logged in the transaction is never committed, so the current
                // fragment stays shown and selected while login opens; only the status bar colour
                // changes.
                if (AppState.getCustomer() == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    clearTabSelection();
                    tabMy.setSelected(true);
                    if (myFragment == null) {
                        myFragment = new MyFragment2();
                        transaction.add(R.id.fragment_container, myFragment);
                    } else {
                        transaction.show(myFragment);
                    }
                    transaction.commit();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: setupTabs adds the four tabs anew.
        super.onCreate(null);
        setContentView(R.layout.activity_home);

        // Overwritten by each new HomeActivity, so it points at the most recently created one.
        instance = this;//单例
        tintManager = new SystemBarTintManager(this);
        bindViews();
        // The city load runs in the background and does not block setting up the tabs.
        loadCities();
        setupTabs();


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is intercepted and consumed; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the analytics agent can time the session on this screen.
        MobclickAgent.onPause(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }


}
