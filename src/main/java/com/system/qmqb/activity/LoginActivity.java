/*
 * Signs a customer in with either a password or an SMS code sent to a mobile number. Two tabs set
 * the shared field type and swap which input panel is visible. The login button reads the panel
 * that type selects, checks it locally and hands it to login, which sends the password or the code
 * under different keys. A 60-second TimeCount blocks the code button once getCode is triggered. On
 * a 200 reply the customer is stored globally and in the cache, the profile fragment is refreshed
 * if one is held, and the screen closes.
 */
package com.system.qmqb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.bean.CustomerDTO;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.CacheUtils;
import com.system.qmqb.util.TitleBarHelper;
import com.system.qmqb.fragment.MyFragment;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_login, tv_nopwd, forget_pwd,
            tv_right;
    LinearLayout ll_login, ll_nopwd;
    /**
     * Chooses which panel btn_login reads: 0 reads the password panel, any other value reads the
     * code panel. It starts at 1 so it matches the code panel that initView shows first.
     */
    int type = 1;//1是验证码登录
    private EditText et_login_mobile, et_login_code, et_mobile, et_code;
    private ImageView iv_password;
    TextView tv_code;
    private Button btn_login;
    /**
     * Assigned in onCreate and pointing at the most recently created instance; finsh closes
     * whatever instance it holds.
     */
    public static LoginActivity loginActivity;
    private TimeCount time;//倒计时控件
    boolean isSeePass=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginActivity=this;
        TitleBarHelper titleBar = new TitleBarHelper(this);
        titleBar.setTitle("登录", "");
        // 60 000 ms with a tick every 1 000 ms, so the code button counts down whole seconds for
        // one minute.
        time = new TimeCount(60000, 1000);
        // Read after setTitle and before initListener, which attaches this screen's click handler
        // to it; onClick's tv_right case then opens RegisterActivity.
        tv_right=titleBar.rightView;
        initView();
        initListener();
    }


    private void initView() {
        ll_login = (LinearLayout) findViewById(R.id.ll_login);
        ll_nopwd = (LinearLayout) findViewById(R.id.ll_nopwd);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_nopwd = (TextView) findViewById(R.id.tv_nopwd);
        forget_pwd = (TextView) findViewById(R.id.forget_pwd);
        iv_password = (ImageView) findViewById(R.id.iv_password);
        et_login_mobile = (EditText) findViewById(R.id.et_login_mobile);
        et_login_code = (EditText) findViewById(R.id.et_login_code);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_code = (TextView) findViewById(R.id.tv_code);
        btn_login = (Button) findViewById(R.id.btn_login);


        // Starts on the code-login tab to match type = 1; the password panel and the
        // forgot-password link stay hidden until the password tab is tapped.
        tv_login.setSelected(false);
        tv_nopwd.setSelected(true);
        ll_login.setVisibility(View.GONE);
        ll_nopwd.setVisibility(View.VISIBLE);
        forget_pwd.setVisibility(View.GONE);

    }

    private void initListener() {
        tv_login.setOnClickListener(this);
        tv_nopwd.setOnClickListener(this);
        forget_pwd.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        iv_password.setOnClickListener(this);


        // While the eye icon is held down the password shows as plain text, and on release it is
        // masked again.
        iv_password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor position is saved before the transformation method is swapped and put
                // back afterwards, so the cursor stays where the user left it.
                int cursorPosition = et_login_code.getSelectionStart();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://按住
                        et_login_code.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        iv_password.setImageResource( R.drawable.look_pwd);
                        break;
                    case MotionEvent.ACTION_UP://放开
                        et_login_code.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        iv_password.setImageResource( R.drawable.look);
                        break;
                }
                et_login_code.setSelection(cursorPosition);
                // Returning false leaves the event unconsumed, so the click listener on the same
                // icon still receives it; onClick has no case for this icon, so the tap ends
                // there.
                return false;
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login://登录
                // Each tab case sets type, both tab selections and both panel visibilities
                // together, so what is shown stays in step with what btn_login reads.
                type = 0;
                tv_login.setSelected(true);
                tv_nopwd.setSelected(false);
                ll_login.setVisibility(View.VISIBLE);
                ll_nopwd.setVisibility(View.GONE);
                forget_pwd.setVisibility(View.VISIBLE);

                break;
            case R.id.tv_nopwd://验证码登录
                type = 1;
                tv_login.setSelected(false);
                tv_nopwd.setSelected(true);
                ll_login.setVisibility(View.GONE);
                ll_nopwd.setVisibility(View.VISIBLE);
                forget_pwd.setVisibility(View.GONE);


                break;
            case R.id.forget_pwd://忘记密码

                startActivity(new Intent(LoginActivity.this, MobileActivity.class));

                break;
            case R.id.tv_right://注册

                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));

                break;
            case R.id.tv_code://获取验证码
                String mobile = et_mobile.getText().toString().trim();
                if (mobile.isEmpty()) {
                    ToastShow("请输入手机号码!");
                    return;
                }
                // Empty input was ruled out above, so substring(0, 1) always has a character to
                // read. An 11-digit string beginning with 1 passes, and longer ones also pass; one
                // starting with 2, or one of 7 digits, is rejected.
                if (!mobile.substring(0, 1).equals("1")
                        || !(mobile.length() >= 11)) {
                    ToastShow("请输入正确的手机号!");
                    return;
                }

                // The countdown starts here, before the request returns and whatever its result.
                // onFinish restores the text, clickability and background after 60 seconds.
                time.start();
                tv_code.setBackgroundResource(R.drawable.yzm2);
                // Focus moves to the code field so the code can be typed as soon as it arrives.
                et_code.requestFocus();
                et_code.setSelection(0);
                getCode(mobile);
                break;
            case R.id.btn_login:
                if (type == 0) {
                    String customerMobile = et_login_mobile.getText().toString().trim();
                    String customerPwd = et_login_code.getText().toString().trim();
                    // In password mode the mobile is checked only for a length of at least 11, not
                    // for the leading 1 that the code button requires.
                    if (customerMobile.isEmpty() || !(customerMobile.length() >= 11)) {
                        ToastShow("请输入正确的手机号!");
                        return;
                    }
                    if (customerPwd.isEmpty()) {
                        ToastShow("请输入密码");
                        return;
                    }
                    // A 5-character password stops here, and 6 or more characters go on to login.
                    if(customerPwd.length()<6){
                        ToastShow("请输入长度6-18位的密码");
                        return;
                    }
                    login(customerMobile, customerPwd);
                } else {
                    String customerMobile = et_mobile.getText().toString().trim();
                    String captcha = et_code.getText().toString().trim();
                    // In code mode the mobile is checked only for being empty, and the code only
                    // for being empty after trimming.
                    if (customerMobile.isEmpty()) {
                        ToastShow("请输入手机号码!");
                        return;
                    }
                    if (captcha.isEmpty()) {
                        ToastShow("请输入验证码");
                        return;
                    }
                    // The code travels through login's customerPwd parameter, and login sends it
                    // under the code key because type is not 0.
                    login(customerMobile, captcha);
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown would go on touching this screen's views.
        time.cancel();
    }

    /**
     * Used only by the code button: it keeps tv_code unclickable while counting and restores it at
     * the end.
     */
    class TimeCount extends CountDownTimer {//倒计时
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label, re-enables taps and swaps back the background that the tv_code
            // click changed to yzm2.
            tv_code.setText("获取");
            tv_code.setClickable(true);
            tv_code.setBackgroundResource(R.drawable.yzm);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_code.setClickable(false);
            // Integer division gives whole seconds: 45 300 ms left shows "45s".
            tv_code.setText(millisUntilFinished / 1000 + "s");
        }
    }

    private void getCode(String mobile) {//获取验证码
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        // Posts the mobile with no caching. A 200 statusCode shows only a sent notice, and any
        // other code shows the server's message. A reply that is not JSON, or has no statusCode,
        // is only printed.
        params.put("type", "2");//2登录
        PostRequest request = HttpClient.post("https://api.app.example/api/customer/sendCaptcha");//获取验证码
        request.tag(this).params(params).cacheMode(CacheMode.NO_CACHE).execute(new NetworkCallback<String>(this, String.class, null) {
            @Override
            public void onCacheResponse(boolean isFromCache, String cacheData, Request request, Response response) {
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Error handling is left to NetworkCallback's own onError.
                super.onError(isFromCache, call, response, e);
            }

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                try {
                    JSONObject object = new JSONObject(result);
                    int statusCode = object.getInt("statusCode");
                    if (statusCode == 200) {
                        ToastShow("短信已发送,请注意查收");
                    } else {
                        ToastShow(object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登录
     */
    private void login(String customerMobile, String customerPwd) {
        // The mobile goes under the same key in both modes. The second argument is sent as
        // password when type is 0 and as code otherwise, so type decides the meaning of
        // customerPwd.
        RequestParams params = new RequestParams();
        if (type == 0) {//密码登录
            params.put("mobile", customerMobile);
            params.put("password", customerPwd);
        } else {//验证码登录
            params.put("mobile", customerMobile);
            params.put("code", customerPwd);
        }
        PostRequest request = HttpClient.post("https://api.app.example/api/customer/login");
        request.tag(this).params(params).cacheMode(CacheMode.NO_CACHE).execute(new NetworkCallback<String>(this, String.class, null) {
            @Override
            public void onCacheResponse(boolean isFromCache, String cacheData, Request request, Response response) {
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                super.onError(isFromCache, call, response, e);
            }

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                try {
                    JSONObject object = new JSONObject(result);
                    int statusCode = object.getInt("statusCode");
                    Gson gson = new Gson();
                    if (statusCode == 200) {
                        // data is read as a string and mapped to CustomerDTO. If data is missing,
                        // getString throws JSONException, which ends in the catch with nothing
                        // shown to the user.
                        CustomerDTO customerDTO = gson.fromJson(object.getString("data"), new TypeToken<CustomerDTO>() {
                        }.getType());
                        GloData.setCustomerDTO(customerDTO);

                        // The fragment is reloaded only when MyFragment's static reference is set.
                        if(MyFragment.myFragment!=null){
                            MyFragment.myFragment.loadData();
                        }

                        // The customer is also written as JSON to the cache, using "custormer"
                        // (spelled that way) as both name and key.
                        CacheUtils.putString(LoginActivity.this,"custormer","custormer",gson.toJson(customerDTO));
                        //隐藏键盘
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard's state rather than only hiding it,
                        // and it runs before finish closes the screen.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        finish();
                    } else {
                        ToastShow(object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Finishes the instance held in loginActivity, which is the last one created and not
     * necessarily the one this is called on.
     */
    public void finsh(){
        loginActivity.finish();
    }
}
