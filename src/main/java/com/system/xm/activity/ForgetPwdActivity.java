/*
 * The final step of a password reset. The mobile number and verification code arrive as extras,
 * and the user types a new password. The password is checked locally and then posted together with
 * the mobile number and code. On status 200 the returned customer becomes the logged-in customer:
 * it is stored in AppState, the My page is refreshed if it exists, the customer is cached as JSON,
 * and this screen is closed along with the mobile and login screens. The eye icon shows the
 * password in plain text only while it is held down.
 */
package com.system.xm.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.xm.fragment.MyFragment2;
import com.system.xm.model.AppState;
import com.system.xm.model.CustomerDTO2;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.qmqb.util.CacheUtils;
import com.system.qmqb.util.TitleBarHelper;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordInput;
    private ImageView eyeIcon;
    private Button saveButton;
    //手机号
    private String mobile;
    //验证码
    private String code;

    private void setupListeners() {
        saveButton.setOnClickListener(this);
        eyeIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The caret position is saved before the transformation method is swapped and
                // restored afterwards, so the caret stays where it was.
                int cursorPos = passwordInput.getSelectionStart();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //按下时显示密码
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        eyeIcon.setImageResource(R.drawable.look_pwd);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        //抬起时隐藏密码
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        eyeIcon.setImageResource(R.drawable.look);
                        break;
                    }

                }
                passwordInput.setSelection(cursorPos);
                // Returning false leaves the touch event unconsumed, so the view's normal handling
                // still receives it.
                return false;
            }
        });
    }

    private void bindViews() {
        passwordInput = (EditText) findViewById(R.id.et_password);
        eyeIcon = (ImageView) findViewById(R.id.iv_password);
        saveButton = (Button) findViewById(R.id.btn_save);
    }

    private void resetPassword(String password) {
        // The server gets the mobile and code captured in onCreate together with the new password;
        // no cache is used.
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        PostRequest request = HttpClient.post("https://api.lender.example/api/customer/resetPassword").tag(this);
        request.cacheMode(CacheMode.NO_CACHE).params(params).execute(new ProgressCallback<String>(this, String.class, null) {

            @Override
            public void onResponse(boolean isFromCache, String data, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int statusCode = jsonObject.getInt("statusCode");
                    if (statusCode == 200) {
                        Gson gson = new Gson();
                        String customerJson = jsonObject.getString("data");
                        CustomerDTO2 customerDTO = gson.fromJson(customerJson, new TypeToken<CustomerDTO2>() {
                        }.getType());
                        // Storing the customer in AppState is what makes the login checks
                        // elsewhere pass from now on.
                        AppState.setCustomer(customerDTO);
                        if (MyFragment2.instance != null) {
                            MyFragment2.instance.refreshUserInfo();
                        }
                        // Saved as JSON under "custormer" for both the name and the key; any
                        // reader must use the same spelling.
                        CacheUtils.putString(ForgetPwdActivity.this, "custormer", "custormer", gson.toJson(customerDTO));
                        // Closes the earlier screens through their static instance fields, so
                        // those fields must have been set before this response arrives.
                        MobileActivity.instance.finish();
                        LoginActivity.instance.finish();
                        ForgetPwdActivity.this.finish();
                    } else {
                        showToast(jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {

            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Only defers to ProgressCallback's default error handling.
                super.onError(isFromCache, call, response, e);
            }
        });


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_save:
                // The input is trimmed first. Only a minimum length is enforced: 5 characters is
                // rejected and 6 or more is sent.
                String password = passwordInput.getText().toString().trim();
                if (password.isEmpty()) {
                    showToast("请输入密码");
                } else if (password.length() < 6) {
                    showToast("请输入长度6-18位的密码");
                } else {
                    resetPassword(password);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        TitleBarHelper titleBar = new TitleBarHelper(this);
        titleBar.setTitle("忘记密码", null);

        // Read as Serializable and cast to String; each value is null when the previous screen did
        // not put it in the Intent.
        mobile = (String) getIntent().getSerializableExtra("mobile");
        code = (String) getIntent().getSerializableExtra("code");
        bindViews();
        setupListeners();

    }
}
