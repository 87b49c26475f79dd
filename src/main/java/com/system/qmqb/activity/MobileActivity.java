/*
 * First step of password recovery. The user enters a mobile, requests a type-3 SMS code, types it
 * in, and the title bar's next button passes both to ForgetPwdActivity. A TextWatcher keeps that
 * button enabled only while the code field has text. A 60-second TimeCount locks the code button,
 * started only after the server confirms the send. The code is not checked against the server on
 * this screen; it travels on as an Intent extra.
 */
package com.system.qmqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.TitleBarHelper;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_mobile, et_code;
    private TextView tv_code;
    TextView tv_right;
    /**
     * Assigned in onCreate, so it points at the most recently created instance.
     */
    public static MobileActivity mobileActivity;
    private TimeCount time;//倒计时控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        mobileActivity=this;

        TitleBarHelper titleBar = new TitleBarHelper(this);
        titleBar.setTitle("忘记密码", "下一步");
        time = new TimeCount(60000, 1000);
        // Read from the title bar before initView, which disables it, and before initListener,
        // which attaches the click handler.
        tv_right=titleBar.rightView;
        initView();
        initListener();

    }

    private void initView() {
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_code = (TextView) findViewById(R.id.tv_code);
        // 下一步 waits for a code, as the watcher below keeps it
        tv_right.setTextColor(getResources().getColor(R.color.line_color));
        tv_right.setEnabled(false);


        // This watcher is the only place that re-enables tv_right after initView disables it.
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any character, even a space, enables the button; the trimmed check in onClick
                // then rejects a code made only of spaces.
                if(s.length()>0){
                    tv_right.setTextColor(getResources().getColor(R.color.home_text_select));
                    tv_right.setEnabled(true);
                }else{
                    tv_right.setTextColor(getResources().getColor(R.color.line_color));
                    tv_right.setEnabled(false);
                }

            }
        });

    }

    private void initListener() {
        tv_right.setOnClickListener(this);
        tv_code.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown would go on touching this screen's views.
        time.cancel();
    }

    class TimeCount extends CountDownTimer {//倒计时
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label and taps, and swaps back the yzm2 background that getCode's
            // success branch set.
            tv_code.setText("获取");
            tv_code.setClickable(true);
            tv_code.setBackgroundResource(R.drawable.yzm);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_code.setClickable(false);
            // Integer division gives whole seconds: 12 900 ms left shows "12s".
            tv_code.setText(millisUntilFinished / 1000 + "s");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_code:
                String mobile = et_mobile.getText().toString().trim();
                if (mobile.isEmpty()) {
                    ToastShow("请输入手机号码!");
                    return;
                }
                // Same rule as the login screen: an 11-digit string starting with 1 passes, longer
                // strings also pass, and anything else gets a toast.
                if (!mobile.substring(0, 1).equals("1")
                        || !(mobile.length() >= 11)) {
                    ToastShow("请输入正确的手机号!");
                    return;
                }
                // Unlike LoginActivity, the countdown is not started here; it starts only in the
                // success branch of getCode's reply.
                getCode(mobile);
                break;
            case R.id.tv_right://下一步
                String mobile2 = et_mobile.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                if (mobile2.isEmpty()) {
                    ToastShow("请输入手机号码!");
                    return;
                }
                // The mobile is checked again because it may have been edited after the code was
                // requested.
                if (!mobile2.substring(0, 1).equals("1")
                        || !(mobile2.length() >= 11)) {
                    ToastShow("请输入正确的手机号!");
                    return;
                }
                if (code.isEmpty()) {
                    ToastShow("请输入验证码");
                    return;
                }
                // The mobile and code go to ForgetPwdActivity as extras named mobile and code, and
                // this screen is not finished here.
                Intent intent = new Intent(MobileActivity.this, ForgetPwdActivity.class);
                    intent.putExtra("mobile",mobile2);
                    intent.putExtra("code",code);
                startActivity(intent);
                break;
        }
    }

    private void getCode(String mobile) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("type", "3");//3修改密码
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
                        // Only a 200 reply starts the countdown and switches the background to
                        // yzm2, so a rejected request leaves the button usable at once.
                        time.start();
                        tv_code.setBackgroundResource(R.drawable.yzm2);
                        et_code.requestFocus();
                        et_code.setSelection(0);
                    } else {
                        // Other status codes show the server's message, and a reply that is not
                        // valid JSON is only printed.
                        ToastShow(object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
