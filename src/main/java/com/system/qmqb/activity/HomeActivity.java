/*
 * Hosts the main screen's four tabs, each a fragment stacked in one container, and switches
 * between them by hiding every fragment and showing one inside a single transaction. onCreate
 * finds the tab views, starts a city-list download that fills GloData, then creates and adds all
 * four fragments with the home fragment visible. Tab clicks, exitLogin and setMoneyData follow the
 * same sequence: hide all, clear every tab highlight, highlight one tab, show its fragment. The
 * status bar colour is switched between one colour for the home tab and another for the rest. A
 * static field exposes the running instance, and leaving needs two back presses within two
 * seconds.
 */
package com.system.qmqb.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.statusbar.tint.StatusBarColorizer;
import com.system.qmqb.R;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.bean.Province;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.HttpRequest;
import com.system.qmqb.fragment.FastFragment;
import com.system.qmqb.fragment.HomeNewFragment;
import com.system.qmqb.fragment.LoanFragment;
import com.system.qmqb.fragment.MyFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Looks up the platform's status_bar_height dimension by name in the android package;
     * getIdentifier yields 0 when no such resource exists, and the method then returns 0 instead
     * of a pixel size.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);

        }


        return result;
    }

    /**
     * Set to the latest instance in onCreate, so other code can call this activity's public
     * methods, such as updataUnread or setMoneyData, without being handed a reference.
     */
    public static HomeActivity homeActivity;
    HomeNewFragment homeFragment;
    FastFragment fastFragment;
    LoanFragment loanFragment;
    MyFragment myFragment;
    public TextView tv_sy, tv_ss, tv_ks, tv_my;
    SystemBarTintManager tintManager;

    TextView tv_unread;

    /**
     * Filled by loadData and then handed to GloData; entries are appended and never cleared, so
     * each successful response adds its provinces to any already present.
     */
    private List<Province> list = new ArrayList<>();
    FrameLayout ly_content;


    /**
     * Needs initView to have run first, since it attaches listeners to the tab views and marks the
     * home tab selected.
     */
    private void initListener() {
        tv_sy.setOnClickListener(this);
        tv_ks.setOnClickListener(this);
        tv_ss.setOnClickListener(this);
        tv_my.setOnClickListener(this);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        tv_sy.setSelected(true);
        homeFragment = new HomeNewFragment();
        fastFragment = new FastFragment();
        loanFragment = new LoanFragment();
        myFragment = new MyFragment();
        // The three other fragments are added and hidden in this same transaction, so only the
        // home fragment is visible once it commits; later tab switches show an existing instance
        // instead of adding a new one.
        transaction.add(R.id.fragment_container, loanFragment);
        transaction.add(R.id.fragment_container, fastFragment);
        transaction.add(R.id.fragment_container, myFragment);
        hideAllFragment(transaction);
        transaction.add(R.id.fragment_container, homeFragment);
        transaction.show(homeFragment);
        transaction.commit();
        // Applies the home status bar colour to match the tab shown first.
        setWindow1();


    }

    private void initView() {
        tv_sy = (TextView) findViewById(R.id.tv_sy);
        tv_ks = (TextView) findViewById(R.id.tv_ks);
        tv_ss = (TextView) findViewById(R.id.tv_ss);
        tv_my = (TextView) findViewById(R.id.tv_my);
        ly_content = (FrameLayout) findViewById(R.id.fragment_container);
        tv_unread = (TextView) findViewById(R.id.tv_unread);

    }

    private void loadData() {
        HttpRequest request = HttpClient
                .get("https://api.loanapp.example/api/dictionary/cityList").tag(this);
        request.execute(new NetworkCallback<String>(this, String.class, null) {

            @Override
            public void onResponse(boolean isFromCache, String result,
                                   Request request, Response response) {
                try {
                    // Expects a JSON object whose data array holds one province object per
                    // element; getString returns each element's JSON text, which Gson turns into a
                    // Province. A malformed body or a missing data key throws JSONException, which
                    // is only printed, and GloData is then not updated.
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.getJSONArray("data");
                    Province province;
                    Gson gson = new Gson();
                    for (int i = 0; i < array.length(); i++) {
                        TypeToken<Province> token = new TypeToken<Province>() {
                        };
                        province = gson.fromJson(array.getString(i), token.getType());
                        list.add(province);

                    }
                    GloData.setList(list);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The cached copy is ignored; only a network response updates the city list.
            @Override
            public void onCacheResponse(boolean isFromCache, String cacheData,
                                        Request request, Response response) {
            }

            @Override
            public void onError(boolean isFromCache, Call call,
                                Response response, Exception e) {
                super.onError(isFromCache, call, response, e);
            }
        });
    }


    private long exitTime = 0;

    /**
     * A press more than 2000 ms after the last hint shows the toast and restarts the window, and a
     * press within it calls exitApp. Example: the first press at 10000 ms with exitTime 0 gives
     * 10000 > 2000, so the toast shows and exitTime becomes 10000; a press at 11500 gives 1500 and
     * exits, while one at 12500 gives 2500 and only shows the toast again.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            exitApp();
        }
    }

    /**
     * Switches to the tv_ss tab, whose content is fastFragment. commitAllowingStateLoss lets this
     * run even after the activity has saved its state, where a plain commit would throw; the
     * change may then be lost if that saved state is restored.
     */
    public void exitLogin() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragment(transaction);
        selected();
        tv_ss.setSelected(true);
        if (fastFragment == null) {
            fastFragment = new FastFragment();
            transaction.add(R.id.fragment_container, fastFragment);
        } else {
            transaction.show(fastFragment);
        }
        transaction.commitAllowingStateLoss();
    }


    /**
     * Only queues hide operations on the given transaction; the caller decides what to show and
     * commits. The null checks cover fragment fields that have not been created.
     */
    public void hideAllFragment(FragmentTransaction transaction) {


        if (homeFragment != null) transaction.hide(homeFragment);
        if (fastFragment != null) transaction.hide(fastFragment);
        if (loanFragment != null) transaction.hide(loanFragment);
        if (myFragment != null) transaction.hide(myFragment);
    }

    /**
     * Makes the content view's first child start below the status bar. Its top padding becomes the
     * status bar height and its other sides 0, then the status bar tint is turned on with the home
     * colour. It needs tintManager, which onCreate creates, and does nothing below KitKat.
     */
    public void initWindowView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            int statusBarHeight = getStatusBarHeight(this);
            mContentView.getChildAt(0).setPadding(0, 0, 0, 0);
            mContentView.getChildAt(0).setPadding(0, statusBarHeight, 0, 0);
            // 沉浸式状态栏
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.home_style);

        }

    }


    /**
     * Clears all four tab highlights; each caller then selects one tab, so exactly one stays
     * highlighted.
     */
    public void selected() {
        tv_ks.setSelected(false);
        tv_my.setSelected(false);
        tv_ss.setSelected(false);
        tv_sy.setSelected(false);
    }

    /**
     * Jumps to the tv_ks tab and passes data to loanFragment. commit only schedules the
     * transaction, so setData runs on the instance before the switch is carried out.
     */
    public void setMoneyData(String data) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragment(transaction);
        selected();
        tv_ks.setSelected(true);
        if (loanFragment == null) {
            loanFragment = new LoanFragment();
            transaction.add(R.id.fragment_container, loanFragment);
        } else {
            transaction.show(loanFragment);
        }
        transaction.commit();
        loanFragment.setData(data);
    }

    /**
     * Consumes the back key's down event and routes it to exit, so back never finishes the
     * activity directly; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            exit();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Paired with onResume to report this screen's visible period to the Umeng analytics agent.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    /**
     * setWindow1 colours the status bar with home_style for the home tab; setWindow2 uses
     * colorPrimary for the other three tabs.
     */
    public void setWindow1() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarColorizer.setColor(HomeActivity.this, getResources().getColor(R.color.home_style));

        }
    }

    public void setWindow2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarColorizer.setColor(HomeActivity.this, getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Shows the unread count from GloData on the tab badge. A count of 0 hides the badge entirely.
     * Both branches forward the state to MyFragment's static instance, but only when one exists.
     */
    public void updataUnread() {
        tv_unread.setText("" + GloData.getNum());

        if (GloData.getNum() == 0) {
            tv_unread.setVisibility(View.GONE);
            if (MyFragment.myFragment != null) {
                MyFragment.myFragment.setUnRead(false);
            }

        } else {
            tv_unread.setVisibility(View.VISIBLE);
            if (MyFragment.myFragment != null) {
                MyFragment.myFragment.setUnRead(true);
            }
        }


    }

    /**
     * Queues hiding every fragment, then shows the one for the clicked tab and commits. For tv_my
     * with no logged-in customer, LoginActivity is started and this transaction is never
     * committed, so the queued hides are dropped and the current tab stays visible.
     */
    @Override
    public void onClick(View v) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        hideAllFragment(transaction);
        switch (v.getId()) {
            case R.id.tv_sy:
                setWindow1();
                selected();
                tv_sy.setSelected(true);
                // After initListener all four fields are set, so the show branch is the one
                // normally taken; the add branch only runs for a fragment field that is null.
                if (homeFragment == null) {
                    homeFragment = new HomeNewFragment();
                    transaction.add(R.id.fragment_container, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }

                transaction.commit();

                break;
            case R.id.tv_my:
                setWindow2();
                if (GloData.getCustomerDTO() == null) {
                    startActivity(new Intent(HomeActivity.this,
                            LoginActivity.class));
                } else {
                    selected();
                    tv_my.setSelected(true);
                    if (myFragment == null) {
                        myFragment = new MyFragment();
                        transaction.add(R.id.fragment_container, myFragment);
                    } else {
                        transaction.show(myFragment);
                    }
                    transaction.commit();
                }
                break;
            case R.id.tv_ks:
                setWindow2();
                selected();
                tv_ks.setSelected(true);
                if (loanFragment == null) {
                    loanFragment = new LoanFragment();
                    transaction.add(R.id.fragment_container, loanFragment);
                } else {
                    transaction.show(loanFragment);
                }
                transaction.commit();

                break;
            case R.id.tv_ss:
                setWindow2();
                selected();
                tv_ss.setSelected(true);
                if (fastFragment == null) {
                    fastFragment = new FastFragment();
                    transaction.add(R.id.fragment_container, fastFragment);
                } else {
                    transaction.show(fastFragment);
                }
                transaction.commit();

                break;


            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: the four tabs are added anew.
        super.onCreate(null);
        setContentView(R.layout.activity_home);

        // Published before the views are found; tintManager must exist before initWindowView is
        // called.
        homeActivity = this;
        tintManager = new SystemBarTintManager(this);

        // initView must come before initListener, which uses the views it finds.
        initView();
        loadData();
        initListener();
    }
}
