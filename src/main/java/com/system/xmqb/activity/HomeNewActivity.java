/*
 * Hosts the main screen's four bottom tabs, each backed by one fragment in a shared container.
 * onCreate binds the views, starts the city-list download and builds all four fragments, leaving
 * only the home one visible. Each completed tab switch follows the same order: begin a
 * transaction, hide every fragment, clear every tab's icon and label, mark the chosen tab, then
 * show or add its fragment and commit. The static instance and updateUnreadBadge let other code
 * refresh the unread count, which is read from AppData and mirrored into MyFragment2.instance when
 * that exists.
 */
package com.system.xmqb.activity;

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

public class HomeNewActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout homeTab;
    LinearLayout loanTab;
    LinearLayout fastTab;
    LinearLayout myTab;
    ImageView homeIcon;
    ImageView loanIcon;
    ImageView fastIcon;
    ImageView myIcon;
    TextView homeLabel;
    TextView loanLabel;
    TextView fastLabel;
    TextView myLabel;
    HomeNewFragment2 homeFragment;
    FastLoanFragment fastFragment;
    LoanFragment2 loanFragment;
    MyFragment2 myFragment;
    FrameLayout fragmentContainer;
    TextView unreadText;
    /**
     * Filled by loadCityList's response and then handed to AppData; entries are only appended
     * here, never removed.
     */
    private List<Province2> provinces = new ArrayList<>();
    /**
     * Time of the previous back press in milliseconds; starting at 0 makes the first press always
     * fall outside the two-second window.
     */
    private long lastBackPressTime = 0L;
    /**
     * Set in onCreate so other code can reach the running activity.
     */
    public static HomeNewActivity instance;

    /**
     * Requires bindViews to have run, since it registers listeners on the tab views. All four
     * fragments are added in one transaction, then hideAllFragments and show leave only the home
     * fragment visible. The home tab is marked selected directly, without resetTabs, because no
     * other tab has been marked yet.
     */
    private void initFragments() {
        this.homeTab.setOnClickListener(this);
        this.loanTab.setOnClickListener(this);
        this.fastTab.setOnClickListener(this);
        this.myTab.setOnClickListener(this);
        setTabSelected(this.homeIcon, this.homeLabel);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        this.homeFragment = new HomeNewFragment2();
        this.fastFragment = new FastLoanFragment();
        this.loanFragment = new LoanFragment2();
        this.myFragment = new MyFragment2();
        transaction.add(R.id.fragment_container, this.loanFragment);
        transaction.add(R.id.fragment_container, this.fastFragment);
        transaction.add(R.id.fragment_container, this.myFragment);
        transaction.add(R.id.fragment_container, this.homeFragment);
        hideAllFragments(transaction);
        transaction.show(this.homeFragment);
        transaction.commit();
    }

    private void bindViews() {
        this.homeTab = (LinearLayout) findViewById(R.id.ll_sy);
        this.loanTab = (LinearLayout) findViewById(R.id.ll_dk);
        this.fastTab = (LinearLayout) findViewById(R.id.ll_js);
        this.myTab = (LinearLayout) findViewById(R.id.ll_my);
        this.homeIcon = (ImageView) findViewById(R.id.iv_sy);
        this.loanIcon = (ImageView) findViewById(R.id.iv_dk);
        this.fastIcon = (ImageView) findViewById(R.id.iv_js);
        this.myIcon = (ImageView) findViewById(R.id.iv_my);
        this.homeLabel = (TextView) findViewById(R.id.tv_sy);
        this.loanLabel = (TextView) findViewById(R.id.tv_dk);
        this.fastLabel = (TextView) findViewById(R.id.tv_js);
        this.myLabel = (TextView) findViewById(R.id.tv_my);
        this.fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        this.unreadText = (TextView) findViewById(R.id.tv_unread);
    }

    /**
     * Downloads the province and city dictionary once per activity creation. Each element of the
     * data array is read back as a JSON string and parsed by Gson into a Province2. If reading the
     * body or the array throws JSONException, the catch skips AppData.setProvinces, so AppData
     * keeps its earlier list while this activity's list keeps whatever was parsed so far.
     */
    private void loadCityList() {
        HttpClient.get("https://api.example/api/dictionary/cityList").tag(this).execute(new NetworkCallback<String>(this, String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                try {
                    JSONArray data = new JSONObject(result).getJSONArray("data");
                    Gson gson = new Gson();
                    for (int i = 0; i < data.length(); i++) {
                        provinces.add(gson.fromJson(data.getString(i), new TypeToken<Province2>() {
                        }.getType()));
                    }
                    AppData.setProvinces(provinces);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception exception) {
                super.onError(isFromCache, call, response, exception);
            }
        });
    }

    /**
     * Shows AppData.getIndex() as the badge text. A count of 0 hides the badge and turns off the
     * unread marker in MyFragment2; any other value shows both. The fragment call is skipped when
     * MyFragment2.instance is null.
     */
    public void updateUnreadBadge() {
        this.unreadText.setText(AppData.getIndex() + "");
        if (AppData.getIndex() == 0) {
            this.unreadText.setVisibility(View.GONE);
            if (MyFragment2.instance != null) {
                MyFragment2.instance.setUnreadVisible(false);
            }
        } else {
            this.unreadText.setVisibility(View.VISIBLE);
            if (MyFragment2.instance != null) {
                MyFragment2.instance.setUnreadVisible(true);
            }
        }
    }

    /**
     * Only queues hide operations on the caller's transaction; the caller must commit it. The null
     * checks let it run before a fragment has been created.
     */
    public void hideAllFragments(FragmentTransaction transaction) {
        if (this.homeFragment != null) {
            transaction.hide(this.homeFragment);
        }
        if (this.fastFragment != null) {
            transaction.hide(this.fastFragment);
        }
        if (this.loanFragment != null) {
            transaction.hide(this.loanFragment);
        }
        if (this.myFragment != null) {
            transaction.hide(this.myFragment);
        }
    }

    /**
     * Marks one tab as active by selecting its label and swapping its icon to the selected
     * drawable chosen by the icon's view id; an icon with any other id gets only the label change.
     * It does not clear other tabs, so callers run resetTabs first when switching.
     */
    public void setTabSelected(ImageView icon, TextView label) {
        label.setSelected(true);
        switch (icon.getId()) {
            case R.id.iv_dk:
                icon.setImageResource(R.mipmap.ss_select);
                return;
            case R.id.iv_js:
                icon.setImageResource(R.mipmap.ks_select);
                return;
            case R.id.iv_sy:
                icon.setImageResource(R.mipmap.sy_select);
                return;
            case R.id.iv_my:
                icon.setImageResource(R.mipmap.my_select);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is intercepted; returning true keeps the default
        // back handling from closing the activity.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        handleBackPress();
        return true;
    }

    // Exits only on a second back press within two seconds.
    public void handleBackPress() {
        // Example: a press at 10,000 ms shows the toast and stores 10,000; a press at 11,500 ms
        // gives 1,500, which is not over 2,000, so finishAll runs. A press at 12,500 ms would
        // instead show the toast again and restart the window.
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            this.lastBackPressTime = System.currentTimeMillis();
            return;
        }
        finishAll();
    }

    /**
     * Switches to the loan tab from outside the tab bar and passes an amount to it. setMoney is
     * called on the field after the commit, whether the fragment was just created or was already
     * there.
     */
    public void showLoanFragment(String money) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        hideAllFragments(transaction);
        resetTabs();
        setTabSelected(this.loanIcon, this.loanLabel);
        if (this.loanFragment == null) {
            this.loanFragment = new LoanFragment2();
            transaction.add(R.id.fragment_container, this.loanFragment);
        } else {
            transaction.show(this.loanFragment);
        }
        transaction.commit();
        this.loanFragment.setMoney(money);
    }

    /**
     * Switches to the home tab from outside the tab bar. commitAllowingStateLoss avoids the
     * exception a plain commit throws once the activity state has been saved, at the cost that the
     * switch may be lost if the activity is recreated.
     */
    public void showHomeFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        hideAllFragments(transaction);
        resetTabs();
        setTabSelected(this.homeIcon, this.homeLabel);
        if (this.homeFragment == null) {
            this.homeFragment = new HomeNewFragment2();
            transaction.add(R.id.fragment_container, this.homeFragment);
        } else {
            transaction.show(this.homeFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Puts every tab back to its unselected drawable and clears the selected flag on all icons and
     * labels, so only the tab marked afterwards appears active.
     */
    public void resetTabs() {
        this.homeIcon.setSelected(false);
        this.myIcon.setSelected(false);
        this.fastIcon.setSelected(false);
        this.loanIcon.setSelected(false);
        this.homeIcon.setImageResource(R.mipmap.sy);
        this.myIcon.setImageResource(R.mipmap.my);
        this.fastIcon.setImageResource(R.mipmap.ks);
        this.loanIcon.setImageResource(R.mipmap.ss);
        this.loanLabel.setSelected(false);
        this.homeLabel.setSelected(false);
        this.fastLabel.setSelected(false);
        this.myLabel.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // The hides are queued before the switch but take effect only in branches that reach a
        // commit.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        hideAllFragments(transaction);
        switch (v.getId()) {
            case R.id.ll_sy:
                resetTabs();
                setTabSelected(this.homeIcon, this.homeLabel);
                if (this.homeFragment == null) {
                    this.homeFragment = new HomeNewFragment2();
                    transaction.add(R.id.fragment_container, this.homeFragment);
                } else {
                    transaction.show(this.homeFragment);
                }
                transaction.commit();
                return;
            case R.id.ll_js:
                resetTabs();
                setTabSelected(this.fastIcon, this.fastLabel);
                if (this.fastFragment == null) {
                    this.fastFragment = new FastLoanFragment();
                    transaction.add(R.id.fragment_container, this.fastFragment);
                } else {
                    transaction.show(this.fastFragment);
                }
                transaction.commit();
                return;
            case R.id.ll_dk:
                resetTabs();
                setTabSelected(this.loanIcon, this.loanLabel);
                if (this.loanFragment == null) {
                    this.loanFragment = new LoanFragment2();
                    transaction.add(R.id.fragment_container, this.loanFragment);
                } else {
                    transaction.show(this.loanFragment);
                }
                transaction.commit();
                return;
            case R.id.ll_my:
                // Without a logged-in customer the login screen opens and the transaction is never
                // committed, so the queued hides are dropped and the current tab stays shown.
                if (AppData.getCustomer() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                resetTabs();
                setTabSelected(this.myIcon, this.myLabel);
                if (this.myFragment == null) {
                    this.myFragment = new MyFragment2();
                    transaction.add(R.id.fragment_container, this.myFragment);
                } else {
                    transaction.show(this.myFragment);
                }
                transaction.commit();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // no saved state: restored fragments would stay under the four that initFragments adds
        super.onCreate(null);
        // The layout must be set and bindViews must run before initFragments, which sets listeners
        // on the bound tab views and adds into the container id.
        setContentView(R.layout.activity_home_new);
        instance = this;
        bindViews();
        loadCityList();
        initFragments();
    }
}
