/*
 * Logs a customer in either with mobile and password (loginMode 0) or with mobile and an SMS code
 * (loginMode 1, the starting mode). The two header tabs switch the mode and which input panel is
 * visible; the login button validates the inputs of the active panel and posts them. A successful
 * response stores the customer in AppData and through CacheUtils, refreshes MyFragment2 if it
 * exists, hides the keyboard and closes the screen. The code button checks the mobile number,
 * starts a 60-second countdown and asks the server to send a code.
 */
package com.system.xmqb.activity;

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
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.Customer;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.xmqb.fragment.MyFragment2;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.util.CacheUtils;
import com.system.qmqb.util.TitleBarHelper;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private CaptchaTimer captchaTimer;
    private Button loginButton;
    TextView loginTabText;
    TextView noPwdTabText;
    private EditText loginMobileInput;
    private EditText loginCodeInput;
    private ImageView passwordToggle;
    TextView forgetPwdText;
    LinearLayout loginTab;
    LinearLayout noPwdTab;
    private EditText codeInput;
    TextView codeText;
    public static LoginActivity instance;
    private EditText mobileInput;
    TextView registerText;
    /**
     * 0 selects password login, 1 SMS-code login; both login() and the login button branch on it.
     */
    int loginMode = 1;
    boolean busy = false;

    // Countdown shown on the captcha button after a code was requested.
    class CaptchaTimer extends CountDownTimer {
        public CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LoginActivity.this.codeText.setClickable(false);
            LoginActivity.this.codeText.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // Restores the label, re-enables the button and switches back to the background that
            // the tv_code click replaced.
            LoginActivity.this.codeText.setText("获取");
            LoginActivity.this.codeText.setClickable(true);
            LoginActivity.this.codeText.setBackgroundResource(R.drawable.yzm);
        }
    }

    /**
     * The starting visibility matches loginMode 1: the code panel shows, while the password panel
     * and the forgot-password link are hidden.
     */
    private void bindViews() {
        this.loginTab = (LinearLayout) findViewById(R.id.ll_login);
        this.noPwdTab = (LinearLayout) findViewById(R.id.ll_nopwd);
        this.loginTabText = (TextView) findViewById(R.id.tv_login);
        this.noPwdTabText = (TextView) findViewById(R.id.tv_nopwd);
        this.forgetPwdText = (TextView) findViewById(R.id.forget_pwd);
        this.passwordToggle = (ImageView) findViewById(R.id.iv_password);
        this.loginMobileInput = (EditText) findViewById(R.id.et_login_mobile);
        this.loginCodeInput = (EditText) findViewById(R.id.et_login_code);
        this.mobileInput = (EditText) findViewById(R.id.et_mobile);
        this.codeInput = (EditText) findViewById(R.id.et_code);
        this.codeText = (TextView) findViewById(R.id.tv_code);
        this.loginButton = (Button) findViewById(R.id.btn_login);
        this.loginTabText.setSelected(false);
        this.noPwdTabText.setSelected(true);
        this.loginTab.setVisibility(View.GONE);
        this.noPwdTab.setVisibility(View.VISIBLE);
        this.forgetPwdText.setVisibility(View.GONE);
    }

    private void bindClickListeners() {
        this.loginTabText.setOnClickListener(this);
        this.noPwdTabText.setOnClickListener(this);
        this.forgetPwdText.setOnClickListener(this);
        this.registerText.setOnClickListener(this);
        this.codeText.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.passwordToggle.setOnClickListener(this);
        this.passwordToggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Changing the transformation method moves the cursor, so the position is saved
                // here and restored after the switch.
                int startSelection = LoginActivity.this.loginCodeInput.getSelectionStart();
                // The password stays readable only while the toggle is held down and is masked
                // again on release.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LoginActivity.this.loginCodeInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        LoginActivity.this.passwordToggle.setImageResource(R.drawable.look_pwd);
                        break;
                    case MotionEvent.ACTION_UP:
                        LoginActivity.this.loginCodeInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        LoginActivity.this.passwordToggle.setImageResource(R.drawable.look);
                        break;
                }
                LoginActivity.this.loginCodeInput.setSelection(startSelection);
                // Returning false leaves the event unconsumed, so the click listener set above
                // still receives it.
                return false;
            }
        });
    }

    /**
     * The same code argument is sent as password in mode 0 and as code in mode 1, with caching off
     * so every attempt reaches the server.
     */
    private void login(String mobile, String code) {
        RequestParams params = new RequestParams();
        if (this.loginMode == 0) {
            params.put("mobile", mobile);
            params.put("password", code);
        } else {
            params.put("mobile", mobile);
            params.put("code", code);
        }
        HttpClient.post("https://api.example/api/customer/login").tag(this).params(params).cacheMode(CacheMode.NO_CACHE).execute(new NetworkCallback<String>(this, String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                try {
                    JSONObject responsePack = new JSONObject(result);
                    int statusCode = responsePack.getInt("statusCode");
                    Gson gson = new Gson();
                    if (statusCode == 200) {
                        // The data field is read as a string and parsed by Gson into a Customer,
                        // which is then kept in AppData, shown in MyFragment2 and written as JSON
                        // through CacheUtils.
                        Customer customer = gson.fromJson(responsePack.getString("data"), new TypeToken<Customer>() {
                        }.getType());
                        AppData.setCustomer(customer);
                        if (MyFragment2.instance != null) {
                            MyFragment2.instance.refreshUserInfo();
                        }
                        CacheUtils.putString(LoginActivity.this, "custormer", "custormer", gson.toJson(customer));
                        ((InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        LoginActivity.this.finish();
                    } else {
                        // Any non-200 status shows the server's message and keeps the screen open;
                        // a JSONException is only logged.
                        LoginActivity.this.showToast(responsePack.getString("message"));
                    }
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
     * Requests an SMS code for the number, with the type value sent as given and caching off. A
     * 200 status shows a sent notice; any other status shows the server's message.
     */
    private void sendCaptcha(String mobile) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("type", "2");
        HttpClient.post("https://api.example/api/customer/sendCaptcha").tag(this).params(params).cacheMode(CacheMode.NO_CACHE).execute(new NetworkCallback<String>(this, String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                try {
                    JSONObject responsePack = new JSONObject(result);
                    if (responsePack.getInt("statusCode") == 200) {
                        LoginActivity.this.showToast("短信已发送,请注意查收");
                        return;
                    }
                    LoginActivity.this.showToast(responsePack.getString("message"));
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_pwd:
                startActivity(new Intent(this, MobileActivity.class));
                return;
            case R.id.tv_login:
                // Switching to password mode shows the password panel and the forgot-password
                // link; the tv_nopwd case below reverses each of these changes.
                this.loginMode = 0;
                this.loginTabText.setSelected(true);
                this.noPwdTabText.setSelected(false);
                this.loginTab.setVisibility(View.VISIBLE);
                this.noPwdTab.setVisibility(View.GONE);
                this.forgetPwdText.setVisibility(View.VISIBLE);
                return;
            case R.id.tv_nopwd:
                this.loginMode = 1;
                this.loginTabText.setSelected(false);
                this.noPwdTabText.setSelected(true);
                this.loginTab.setVisibility(View.GONE);
                this.noPwdTab.setVisibility(View.VISIBLE);
                this.forgetPwdText.setVisibility(View.GONE);
                return;
            case R.id.tv_right:
                startActivity(new Intent(this, RegisterActivity.class));
                return;
            case R.id.btn_login: {
                // Mode 0 checks the password panel's fields: the mobile must have at least 11
                // characters and the password at least 6. For example, a 5-character password
                // stops at the length toast and no request is sent.
                if (this.loginMode == 0) {
                    String mobile = this.loginMobileInput.getText().toString().trim();
                    String code = this.loginCodeInput.getText().toString().trim();
                    if (mobile.isEmpty() || mobile.length() < 11) {
                        showToast("请输入正确的手机号!");
                        return;
                    } else if (code.isEmpty()) {
                        showToast("请输入密码");
                        return;
                    } else if (code.length() < 6) {
                        showToast("请输入长度6-18位的密码");
                        return;
                    } else {
                        login(mobile, code);
                        return;
                    }
                }
                // Mode 1 reads the code panel's own inputs, which are separate fields from the
                // password panel's, and only checks that both are non-empty.
                String mobile = this.mobileInput.getText().toString().trim();
                String code = this.codeInput.getText().toString().trim();
                if (mobile.isEmpty()) {
                    showToast("请输入手机号码!");
                    return;
                } else if (code.isEmpty()) {
                    showToast("请输入验证码");
                    return;
                } else {
                    login(mobile, code);
                    return;
                }
            }
            case R.id.tv_code: {
                String mobile = this.mobileInput.getText().toString().trim();
                if (mobile.isEmpty()) {
                    showToast("请输入手机号码!");
                    return;
                } else if (mobile.substring(0, 1).equals("1") && mobile.length() >= 11) {
                    // The countdown and the changed background start before the request is sent,
                    // so they run whatever the server answers.
                    this.captchaTimer.start();
                    this.codeText.setBackgroundResource(R.drawable.yzm2);
                    this.codeInput.requestFocus();
                    this.codeInput.setSelection(0);
                    sendCaptcha(mobile);
                    return;
                } else {
                    showToast("请输入正确的手机号!");
                    return;
                }
            }
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        instance = this;
        TitleBarHelper titleBar = new TitleBarHelper(this);
        titleBar.setTitle("登录", "");
        // 60 seconds with a tick every second; created before any click can reach the code button.
        this.captchaTimer = new CaptchaTimer(60000, 1000);
        // Assigned before bindClickListeners, which attaches this class as its click listener.
        this.registerText = titleBar.rightView;
        bindViews();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching codeText after the screen is gone.
        if (this.captchaTimer != null) {
            this.captchaTimer.cancel();
        }
        // The check keeps a newer LoginActivity's reference from being cleared when an older one
        // is destroyed.
        if (instance == this) {
            instance = null;
        }
    }
}
