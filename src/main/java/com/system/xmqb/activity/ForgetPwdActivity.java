/*
 * Final step of a password reset. It takes the mobile number and verification code passed in by
 * the previous screen, lets the user type a new password, and posts all three to the reset
 * endpoint. A successful reply carries the customer record, which becomes the logged-in customer,
 * is saved locally and is pushed into the profile fragment. The mobile, login and current screens
 * are then closed. While the eye icon is held down, the password is shown as plain text.
 */
package com.system.xmqb.activity;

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
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.Customer;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.fragment.MyFragment2;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.qmqb.http.client.HttpClient;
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
    private String mobile;
    /**
     * Mobile and code arrive as serializable extras and are sent back unchanged; this screen does
     * not check them.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        new TitleBarHelper(this).setTitle("忘记密码", null);

        mobile = (String) getIntent().getSerializableExtra("mobile");
        code = (String) getIntent().getSerializableExtra("code");

        bindViews();
        bindListeners();
    }

    private void bindListeners() {
        saveButton.setOnClickListener(this);
        eyeIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Saved so the caret returns to the same place after the transformation method is
                // swapped.
                int cursor = passwordInput.getSelectionStart();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Plain text is shown only while the finger is down. Lifting it masks the
                        // password again and restores the closed-eye icon.
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        eyeIcon.setImageResource(R.drawable.look_pwd);
                        break;
                    case MotionEvent.ACTION_UP:
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        eyeIcon.setImageResource(R.drawable.look);
                        break;
                }
                passwordInput.setSelection(cursor);
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });
    }

    private void bindViews() {
        passwordInput = (EditText) findViewById(R.id.et_password);
        eyeIcon = (ImageView) findViewById(R.id.iv_password);
        saveButton = (Button) findViewById(R.id.btn_save);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // Spaces at both ends are trimmed before checking, so "  abc12 " counts as five
                // characters and is rejected by the length rule.
                String password = passwordInput.getText().toString().trim();
                if (password.isEmpty()) {
                    showToast("请输入密码");
                    break;
                }

                // Only a minimum length of six is checked here.
                if (password.length() < 6) {
                    showToast("请输入长度6-18位的密码");
                    break;
                }

                resetPassword(password);

                break;
        }
    }

    private void resetPassword(String password) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        PostRequest request = HttpClient
                .post("https://api.lender.example/api/customer/resetPassword")
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        request.execute(new NetworkCallback<String>(this, String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int statusCode = jsonObject.getInt("statusCode");
                    // On status 200, the "data" field is parsed into a Customer and stored in
                    // AppData, so a successful reset also logs the user in. Any other status shows
                    // the server's message.
                    if (statusCode == 200) {
                        Gson gson = new Gson();
                        TypeToken<Customer> typeToken = new TypeToken<Customer>() {
                        };
                        Customer customer = gson.fromJson(jsonObject.getString("data"), typeToken.getType());
                        AppData.setCustomer(customer);
                        // The profile fragment is refreshed only if an instance exists.
                        if (MyFragment2.instance != null) {
                            MyFragment2.instance.refreshUserInfo();
                        }
                        // The customer is stored as JSON, with "custormer" spelled as here for
                        // both string arguments, so code that reads it back must use the same
                        // spelling.
                        CacheUtils.putString(ForgetPwdActivity.this, "custormer", "custormer", gson.toJson(customer));
                        // The two earlier screens of the flow are reached through their static
                        // instance fields and closed along with this one, so the user returns past
                        // all three.
                        MobileActivity.instance.finish();
                        LoginActivity.instance.finish();
                        ForgetPwdActivity.this.finish();
                    } else
                        showToast(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {

            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Errors get only the default handling of the base callback.
                super.onError(isFromCache, call, response, e);
            }
        });
    }
}
