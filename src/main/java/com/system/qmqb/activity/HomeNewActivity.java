/*
 * Hosts the main screen's four tabs as fragments in one container, with each tab an icon and a
 * label inside a clickable layout. onCreate finds the views, downloads the city list into GloData,
 * then adds all four fragments and shows the home one. Each switch, whether a tab click, exitLogin
 * or setMoneyData, works in one transaction: it hides every fragment and resets every tab's icon
 * and highlight through hidnAll. It then highlights one tab through showTab and shows that tab's
 * fragment. A static field exposes the running instance, and leaving requires two back presses
 * within two seconds.
 */
package com.system.qmqb.activity;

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
import com.readystatesoftware.systembartint.SystemBarTintManager;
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
public class HomeNewActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Set in onCreate to the latest instance, so other code can call updataUnread, exitLogin or
     * setMoneyData on it directly.
     */
    public static HomeNewActivity homeActivity;
    HomeNewFragment homeFragment;
    FastFragment fastFragment;
    LoanFragment loanFragment;
    MyFragment myFragment;
    TextView tv_sy, tv_my, tv_dk, tv_js;
    SystemBarTintManager tintManager;

    TextView tv_unread;
    /**
     * The layouts receive the clicks; the icon and label inside each only display the selected
     * state.
     */
    LinearLayout ll_sy, ll_dk, ll_js, ll_my;
    ImageView iv_sy, iv_dk, iv_js, iv_my;

    /**
     * Filled by loadData and handed to GloData; entries are appended and never cleared, so each
     * successful response adds to what is already there.
     */
    private List<Province> list = new ArrayList<>();
    FrameLayout ly_content;


    /**
     * Requires initView to have run. The listeners go on the layouts, not on the icons or labels.
     */
    private void initListener() {
        ll_sy.setOnClickListener(this);
        ll_dk.setOnClickListener(this);
        ll_js.setOnClickListener(this);
        ll_my.setOnClickListener(this);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        showTab(iv_sy, tv_sy);
        homeFragment = new HomeNewFragment();
        fastFragment = new FastFragment();
        loanFragment = new LoanFragment();
        myFragment = new MyFragment();
        transaction.add(R.id.fragment_container, loanFragment);
        transaction.add(R.id.fragment_container, fastFragment);
        transaction.add(R.id.fragment_container, myFragment);
        // All four are added, then hidden, then the home fragment is shown again, all in one
        // transaction. Only home is visible after the commit, and later switches reuse these
        // instances.
        transaction.add(R.id.fragment_container, homeFragment);
        hideAllFragment(transaction);
        transaction.show(homeFragment);
        transaction.commit();

    }

    private void initView() {
        ll_sy = (LinearLayout) findViewById(R.id.ll_sy);
        ll_dk = (LinearLayout) findViewById(R.id.ll_dk);
        ll_js = (LinearLayout) findViewById(R.id.ll_js);
        ll_my = (LinearLayout) findViewById(R.id.ll_my);

        iv_sy = (ImageView) findViewById(R.id.iv_sy);
        iv_dk = (ImageView) findViewById(R.id.iv_dk);
        iv_js = (ImageView) findViewById(R.id.iv_js);
        iv_my = (ImageView) findViewById(R.id.iv_my);

        tv_sy = (TextView) findViewById(R.id.tv_sy);
        tv_dk = (TextView) findViewById(R.id.tv_dk);
        tv_js = (TextView) findViewById(R.id.tv_js);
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
                    JSONObject object = new JSONObject(result);
                    // Each element of the data array is read back as JSON text and deserialized by
                    // Gson into a Province. A missing data key or a malformed body throws
                    // JSONException, which is only printed and skips the GloData update.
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

            // The cached copy is ignored; only a network response fills the city list.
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
     * The hint window is 2000 ms. A first press at 5000 ms with exitTime 0 differs by 5000, so the
     * toast shows and exitTime becomes 5000. A second press at 6000 differs by 1000 and calls
     * exitApp.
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
     * Returns to the home tab after logout. commitAllowingStateLoss lets this run even after the
     * activity's state has been saved, where a plain commit would throw.
     */
    public void exitLogin() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragment(transaction);
        hidnAll();
        showTab(iv_sy, tv_sy);
        if (homeFragment == null) {
            homeFragment = new HomeNewFragment();
            transaction.add(R.id.fragment_container, homeFragment);
        } else {
            transaction.show(homeFragment);
        }
        transaction.commitAllowingStateLoss();
    }


    /**
     * Only queues hides on the caller's transaction; null checks skip fragments not yet created,
     * and the caller shows one fragment and commits.
     */
    public void hideAllFragment(FragmentTransaction transaction) {


        if (homeFragment != null) transaction.hide(homeFragment);
        if (fastFragment != null) transaction.hide(fastFragment);
        if (loanFragment != null) transaction.hide(loanFragment);
        if (myFragment != null) transaction.hide(myFragment);
    }


    /**
     * Resets every tab to its unselected look: it clears selection on icons and labels and puts
     * back each plain icon. iv_dk takes the ss image and iv_js the ks image, the same pairing
     * showTab uses for their selected images.
     */
    public void hidnAll() {
        iv_sy.setSelected(false);
        iv_my.setSelected(false);
        iv_js.setSelected(false);
        iv_dk.setSelected(false);
        iv_sy.setImageResource(R.mipmap.sy);
        iv_my.setImageResource(R.mipmap.my);
        iv_js.setImageResource(R.mipmap.ks);
        iv_dk.setImageResource(R.mipmap.ss);
        tv_dk.setSelected(false);
        tv_sy.setSelected(false);
        tv_js.setSelected(false);
        tv_my.setSelected(false);
    }

    /**
     * Switches to the ll_dk tab and passes data to loanFragment. commit only schedules the
     * transaction, so setData reaches the instance before the switch is carried out.
     */
    public void setMoneyData(String data) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragment(transaction);
        hidnAll();
        showTab(iv_dk, tv_dk);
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
     * The back key's down event is consumed and sent to exit; every other key falls through to the
     * default handling.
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
     * Highlights one tab by marking its label selected and swapping in the selected icon chosen by
     * the icon's view id. It clears nothing, so callers run hidnAll first. An icon with an id
     * outside the four cases only gets its label selected.
     */
    public void showTab(ImageView iv, TextView tv) {
        tv.setSelected(true);
        switch (iv.getId()) {
            case R.id.iv_sy:
                iv.setImageResource(R.mipmap.sy_select);
                break;
            case R.id.iv_dk:
                iv.setImageResource(R.mipmap.ss_select);
                break;
            case R.id.iv_js:
                iv.setImageResource(R.mipmap.ks_select);
                break;
            case R.id.iv_my:
                iv.setImageResource(R.mipmap.my_select);
                break;
        }

    }


    /**
     * Writes GloData's unread count onto the badge. A count of 0 hides the badge, and any other
     * count shows it; either way, MyFragment's static instance is told whether unread items exist
     * when that instance is set.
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
     * Every click first queues hiding all fragments. For ll_my without a logged-in customer,
     * LoginActivity is opened and the transaction is left uncommitted, so nothing is hidden and
     * the current tab stays on screen.
     */
    @Override
    public void onClick(View v) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        hideAllFragment(transaction);
        switch (v.getId()) {
            case R.id.ll_sy:

                hidnAll();
                showTab(iv_sy, tv_sy);
                // After initListener every fragment field is set, so show is the branch normally
                // taken; add only runs when the field is null.
                if (homeFragment == null) {
                    homeFragment = new HomeNewFragment();
                    transaction.add(R.id.fragment_container, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }

                transaction.commit();

                break;
            case R.id.ll_my:

                if (GloData.getCustomerDTO() == null) {
                    startActivity(new Intent(HomeNewActivity.this,
                            LoginActivity.class));
                } else {
                    hidnAll();
                    showTab(iv_my, tv_my);
                    if (myFragment == null) {
                        myFragment = new MyFragment();
                        transaction.add(R.id.fragment_container, myFragment);
                    } else {
                        transaction.show(myFragment);
                    }
                    transaction.commit();
                }
                break;
            case R.id.ll_dk:

                hidnAll();
                showTab(iv_dk, tv_dk);
                if (loanFragment == null) {
                    loanFragment = new LoanFragment();
                    transaction.add(R.id.fragment_container, loanFragment);
                } else {
                    transaction.show(loanFragment);
                }
                transaction.commit();

                break;
            case R.id.ll_js:

                hidnAll();
                showTab(iv_js, tv_js);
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
        // Saved fragments are not restored: initListener adds the four tabs anew.
        super.onCreate(null);
        setContentView(R.layout.activity_home_new);

        // Published before the views are found, so the instance is reachable as soon as onCreate
        // runs.
        homeActivity = this;

        // Order matters: initView finds the views that initListener attaches listeners to and
        // highlights.
        initView();
        loadData();
        initListener();
    }
}
