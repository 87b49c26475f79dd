/*
 * Last step of a password reset. The mobile number and verification code arrive from the previous
 * screen as Intent extras; the user enters a new password and all three are posted. On statusCode
 * 200 the returned customer becomes the logged-in user: it is stored in GloData and as JSON in the
 * cache, and MyFragment reloads if it exists. MobileActivity, LoginActivity and this screen are
 * then finished through their static references. Pressing the eye icon shows the password in plain
 * text only while the finger is down.
 */
package com.system.qmqb.activity;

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
import com.system.qmqb.bean.CustomerDTO;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.fragment.MyFragment;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.util.CacheUtils;
import com.system.qmqb.util.TitleBarHelper;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_password;
    private ImageView iv_password;
    private Button btn_save;
    /**
     * Set once in onCreate from the extras and sent unchanged by reset.
     */
    private String mobile;
    private String code;

    private void initListener() {
        btn_save.setOnClickListener(this);
        iv_password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor position is saved before the transformation method is switched and
                // restored afterwards, so the caret stays where it was.
                int cursorPosition = et_password.getSelectionStart();
                switch (event.getAction())
                {
                    // Down shows plain text and up masks the password again, so the reveal lasts
                    // only while the finger is pressed.
                    case MotionEvent.ACTION_DOWN:
                        et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        iv_password.setImageResource(R.drawable.look_pwd);
                        break;
                    case MotionEvent.ACTION_UP:
                        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        iv_password.setImageResource(R.drawable.look);
                        break;
                }
                et_password.setSelection(cursorPosition);

                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    private void initView() {
        et_password = (EditText) findViewById(R.id.et_password);
        iv_password = (ImageView) findViewById(R.id.iv_password);
        btn_save = (Button) findViewById(R.id.btn_save);
    }

    /**
     * 忘记密码
     */
    private void reset(String pwd) {
        RequestParams params = new RequestParams();
        params.put("mobile",mobile);
        params.put("code",code);
        params.put("password",pwd);
        String url = "https://api.service.example/api/customer/resetPassword";
        HttpClient.post(url).tag(this).cacheMode(CacheMode.NO_CACHE).params(params).execute(new NetworkCallback<String>(this, String.class,null) {
            @Override
            public void onCacheResponse(boolean fromCache, String s, Request request, Response response) {

            }

            @Override
            public void onResponse(boolean fromCache, String s, Request request, Response response) {
                try {
                    // Same envelope as elsewhere: statusCode, data and message. A JSONException is
                    // only printed and leaves this screen open.
                    JSONObject object = new JSONObject(s);
                    int code = object.getInt("statusCode");
                    if(code==200){
                        String data = object.getString("data");
                        Gson gson = new Gson();
                        TypeToken<CustomerDTO> typeToken = new TypeToken<CustomerDTO>() {};
                        CustomerDTO customerDTO = gson.fromJson(data, typeToken.getType());
                        // The customer is kept in memory in GloData, which other screens check for
                        // login, and then saved as JSON in the cache.
                        GloData.setCustomerDTO(customerDTO);
                        if(MyFragment.myFragment!=null){
                            MyFragment.myFragment.loadData();
                        }
                        String json = gson.toJson(customerDTO);
                        // The cache name and key are both "custormer", spelled as they stand.
                        CacheUtils.putString(ForgetPwdActivity.this,"custormer","custormer",json);
                        // Closes the two earlier screens of the flow through their static fields,
                        // then this one.
                        MobileActivity.mobileActivity.finish();
                        LoginActivity.loginActivity.finish();
                        ForgetPwdActivity.this.finish();
                    }else{
                        ToastShow(object.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean fromCache, Call call, Response response, Exception e) {
                // Defers entirely to the base callback's error handling.
                super.onError(fromCache, call, response, e);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // The decision uses the trimmed length: 0 asks for a password, 1 to 5 shows the
                // length hint, and 6 or more is sent. For example, "abc12" (5 characters) is
                // rejected and "abc123" (6 characters) is sent.
                String pwd = et_password.getText().toString().trim();
                if(pwd.isEmpty()){
                    ToastShow("请输入密码");
                }else if(pwd.length()<6){
                    ToastShow("请输入长度6-18位的密码");
                }else{
                    reset(pwd);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        TitleBarHelper titleBar = new TitleBarHelper(this);
        titleBar.setTitle("忘记密码",null);
        // Both extras are read as Serializable and cast to String.
        mobile = (String) getIntent().getSerializableExtra("mobile");
        code = (String) getIntent().getSerializableExtra("code");
        initView();
        initListener();
    }

}
