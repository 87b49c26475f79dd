/*
 * Signs a customer in with a mobile number and either a password (loginMode 0) or an SMS code
 * (loginMode 1, the starting mode). The two tab labels switch loginMode and which input panel is
 * visible. The login button validates the visible panel and calls login, which posts the mobile
 * number with a password or code field chosen by the same loginMode. A successful reply stores the
 * customer in AppState and CacheUtils, refreshes MyFragment2 if it exists, hides the keyboard and
 * closes the screen. Requesting a code starts a 60-second CaptchaTimer that blocks the send
 * button.
 */
package com.system.xm.activity;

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
import com.system.xm.callback.ProgressCallback;
import com.system.xm.fragment.MyFragment2;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.cache.CacheMode;
import com.system.qmqb.util.CacheUtils;
import com.system.qmqb.util.TitleBarHelper;
import com.system.xm.model.AppState;
import com.system.xm.model.CustomerDTO2;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and not cleared here.
     */
    public static LoginActivity instance;

    LinearLayout loginTabLayout;
    LinearLayout codeTabLayout;
    TextView loginTab;
    TextView codeTab;
    TextView forgetPwdLabel;

    TextView headerRightText;

    private EditText loginMobileInput;
    private EditText loginPasswordInput;
    private ImageView passwordToggle;

    private EditText codeMobileInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    private CaptchaTimer captchaTimer;

    private Button loginButton;

    /**
     * 0 selects password login and 1 selects code login. The value decides which panel onClick
     * validates and which parameter key login sends, so it must stay in step with the visible
     * panel.
     */
    int loginMode = 1;
    boolean loginInProgress = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        instance = this;
        TitleBarHelper titleBar = new TitleBarHelper(this);
        titleBar.setTitle("登录", "");
        // Counts down 60000 ms in 1000 ms ticks, so the send-code button updates about once per
        // second.
        captchaTimer = new CaptchaTimer(60 * 1000L, 1000);
        // The title bar's right view is registered in setupListeners; onClick's tv_right case
        // opens RegisterActivity.
        headerRightText = titleBar.rightView;
        bindViews();
        setupListeners();
    }

    /** 绑定 View */
    private void bindViews() {
        loginTabLayout  = (LinearLayout) findViewById(R.id.ll_login);
        codeTabLayout   = (LinearLayout) findViewById(R.id.ll_nopwd);
        loginTab        = (TextView) findViewById(R.id.tv_login);
        codeTab         = (TextView) findViewById(R.id.tv_nopwd);
        forgetPwdLabel  = (TextView) findViewById(R.id.forget_pwd);
        passwordToggle  = (ImageView) findViewById(R.id.iv_password);

        loginMobileInput    = (EditText) findViewById(R.id.et_login_mobile);
        loginPasswordInput  = (EditText) findViewById(R.id.et_login_code);
        codeMobileInput     = (EditText) findViewById(R.id.et_mobile);
        codeInput           = (EditText) findViewById(R.id.et_code);
        sendCodeButton      = (TextView) findViewById(R.id.tv_code);
        loginButton         = (Button) findViewById(R.id.btn_login);

        // This starting state matches the initial loginMode of 1: the code panel is shown and the
        // forgot-password link is hidden.
        loginTab.setSelected(false);
        codeTab.setSelected(true);
        loginTabLayout.setVisibility(View.GONE);
        codeTabLayout.setVisibility(View.VISIBLE);
        forgetPwdLabel.setVisibility(View.GONE);
    }

    /** 设置事件监听 */
    private void setupListeners() {
        loginTab.setOnClickListener(this);
        codeTab.setOnClickListener(this);
        forgetPwdLabel.setOnClickListener(this);
        headerRightText.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        passwordToggle.setOnClickListener(this);
        // Shows the password in plain text only while the toggle is pressed. Returning false lets
        // the click listener still receive the event.
        passwordToggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Changing the transformation method can move the cursor, so its position is saved
                // first and restored after the switch.
                int cursorPos = loginPasswordInput.getSelectionStart();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        loginPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordToggle.setImageResource(R.drawable.look_pwd);
                        break;
                    case MotionEvent.ACTION_UP:
                        loginPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordToggle.setImageResource(R.drawable.look);
                        break;
                }
                loginPasswordInput.setSelection(cursorPos);
                return false;
            }
        });
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                if (loginMode == 0) {
                    String mobile   = loginMobileInput.getText().toString().trim();
                    String password = loginPasswordInput.getText().toString().trim();
                    // The number needs at least 11 characters, and the password at least 6 after
                    // trimming. For example, "12345" is rejected with the length message.
                    if (mobile.isEmpty() || mobile.length() < 11) {
                        showToast("请输入正确的手机号!");
                    } else if (password.isEmpty()) {
                        showToast("请输入密码");
                    } else if (password.length() < 6) {
                        showToast("请输入长度6-18位的密码");
                    } else {
                        login(mobile, password);
                    }
                } else {
                    String codeMobile = codeMobileInput.getText().toString().trim();
                    String code       = codeInput.getText().toString().trim();
                    // Code mode only checks that both fields are non-empty. The number format is
                    // checked when a code is requested.
                    if (codeMobile.isEmpty()) {
                        showToast("请输入手机号码!");
                    } else if (code.isEmpty()) {
                        showToast("请输入验证码");
                    } else {
                        login(codeMobile, code);
                    }
                }
                break;
            case R.id.forget_pwd:
                startActivity(new Intent(this, MobileActivity.class));
                break;
            case R.id.tv_code:
                String mobile = codeMobileInput.getText().toString().trim();
                if (mobile.isEmpty()) {
                    showToast("请输入手机号码!");
                } else if (!mobile.substring(0, 1).equals("1") || mobile.length() < 11) {
                    showToast("请输入正确的手机号!");
                } else {
                    // The countdown and button style change start before the request, whatever its
                    // result.
                    captchaTimer.start();
                    sendCodeButton.setBackgroundResource(R.drawable.yzm2);
                    codeInput.requestFocus();
                    codeInput.setSelection(0);
                    sendCaptcha(mobile);
                }
                break;
            case R.id.tv_right:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_login:
                loginMode = 0;
                loginTab.setSelected(true);
                codeTab.setSelected(false);
                loginTabLayout.setVisibility(View.VISIBLE);
                codeTabLayout.setVisibility(View.GONE);
                forgetPwdLabel.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_nopwd:
                loginMode = 1;
                loginTab.setSelected(false);
                codeTab.setSelected(true);
                loginTabLayout.setVisibility(View.GONE);
                codeTabLayout.setVisibility(View.VISIBLE);
                forgetPwdLabel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * In code mode the password argument carries the SMS code. loginMode is read at call time to
     * choose the parameter name.
     */
    private void login(final String mobile, String password) {
        RequestParams params = new RequestParams();
        if (loginMode == 0) {
            params.put("mobile", mobile);
            params.put("password", password);
        } else {
            params.put("mobile", mobile);
            params.put("code", password);
        }
        PostRequest request = HttpClient.post("https://api.lending.example/api/customer/login")
                .tag(this).params(params).cacheMode(CacheMode.NO_CACHE);
        request.execute(new ProgressCallback<String>(this, String.class, null) {
            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
            }

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("statusCode");
                    Gson gson = new Gson();
                    if (status == 200) {
                        // AppState is set before refreshUserInfo runs, so MyFragment2 can read the
                        // new customer. The same object is saved as JSON under the key
                        // "custormer".
                        CustomerDTO2 customer = gson.fromJson(json.getString("data"),
                                new TypeToken<CustomerDTO2>() {}.getType());
                        AppState.setCustomer(customer);
                        if (MyFragment2.instance != null) MyFragment2.instance.refreshUserInfo();
                        CacheUtils.putString(LoginActivity.this, "custormer", "custormer",
                                gson.toJson(customer));
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        // Closing here hands control back to whichever screen opened the login.
                        finish();
                    } else {
                        // On any non-200 status, the server's message is shown and the screen
                        // stays open.
                        showToast(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendCaptcha(final String mobile) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        // The fixed value "2" is sent with every code request.
        params.put("type", "2");
        PostRequest request = HttpClient.post("https://api.lending.example/api/customer/sendCaptcha")
                .tag(this).params(params).cacheMode(CacheMode.NO_CACHE);
        request.execute(new ProgressCallback<String>(this, String.class, null) {
            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
            }

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("statusCode") == 200) {
                        showToast("短信已发送,请注意查收");
                    } else {
                        showToast(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * An inner class, so its callbacks can update this activity's sendCodeButton directly. Each
     * tick disables the button and shows the whole seconds left; integer division turns 59999 ms
     * into "59s". onFinish re-enables the button and restores its label and background.
     */
    class CaptchaTimer extends CountDownTimer {
        public CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override public void onFinish() {
            sendCodeButton.setText("获取");
            sendCodeButton.setClickable(true);
            sendCodeButton.setBackgroundResource(R.drawable.yzm);
        }
        @Override public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
