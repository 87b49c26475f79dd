/*
 * Registers a new account from a mobile number, a password and an SMS code. Tapping the code link
 * checks the number, starts a 60-second countdown that disables the link, and requests a code; if
 * the server refuses, the countdown stops and the link is re-enabled at once. Tapping register
 * checks all three fields and posts them. On success the returned customer is kept globally and in
 * local storage, the profile screen reloads if it exists, and both this screen and the login
 * screen close.
 */
package com.system.qmqb.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.bean.CustomerDTO;
import com.system.qmqb.bean.GloData;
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

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	EditText et_mobile,et_pwd,et_code;
    TextView tv_code;
    Button btn_register;
    // 验证码倒计时
 	private TimeCount time;
 	 private ImageView iv_password;
 	boolean isSeePass = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		TitleBarHelper titlebar=new TitleBarHelper(RegisterActivity.this);
        titlebar.setTitle("注册",null); 
         // 实例化倒计时类
 		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		initView();
		initListener();
	}
	
	private void initView() {
		et_mobile=(EditText) findViewById(R.id.et_mobile);
 		et_pwd=(EditText) findViewById(R.id.et_pwd);
 		et_code=(EditText) findViewById(R.id.et_code);
 		tv_code=(TextView) findViewById(R.id.tv_code);
 		btn_register=(Button) findViewById(R.id.btn_register);
 		iv_password=(ImageView) findViewById(R.id.iv_password);
		iv_password.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The caret index is read before the transformation changes and set back
				// afterwards, so the cursor stays where the user left it.
				int index = et_pwd.getSelectionStart();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					et_pwd
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					iv_password.setImageResource(R.drawable.look_pwd);
					break;

				case MotionEvent.ACTION_UP:
					et_pwd
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					iv_password.setImageResource(R.drawable.look);
					break;

				default:
					break;
				}
				et_pwd.setSelection(index);
				// Returning false leaves the touch unconsumed, so the view still gets its normal
				// click handling.
				return false;
			}
		});
	}
	
	private void initListener() {
 		btn_register.setOnClickListener(RegisterActivity.this);
		tv_code.setOnClickListener(RegisterActivity.this);
		// The shared onClick has no case for the eye icon, so its click falls to default;
		// revealing the password is handled by the touch listener instead.
		iv_password.setOnClickListener(this);
 	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_code:
			if (et_mobile.getText().toString().length()==0) {
				ToastShow("请输入手机号码");
				return;
			}else if(!et_mobile.getText().toString().substring(0, 1).equals("1")||et_mobile.getText().toString().length()<11){
				ToastShow("请输入正确的手机号!");
				return;
			}
			et_code.requestFocus();
			et_code.setSelection(0);
			// 开启倒计时
			time.start();
			// The countdown starts before the reply arrives, so the link stays locked while the
			// request is pending; the response handler unlocks it if the server refuses.
			getCode();
			break; 
		case R.id.btn_register:
			if(et_mobile.getText().toString().length()==0){
				ToastShow("请输入手机号码");
				return;
			}else if(et_mobile.getText().toString().length()<11){
				ToastShow("请输入正确的手机号");
				return;
			}
			if(et_pwd.getText().toString().length()==0){
				ToastShow("请输入密码");
				return;
			}else if(et_pwd.getText().toString().length()<6){
				ToastShow("请输入长度6-18位的密码");
				return;
			}
			if(et_code.getText().toString().length()==0){
				ToastShow("请输入验证码");
				return;
			}
			// The length checks above ran on the untrimmed text, but the values sent are trimmed.
			register(et_mobile.getText().toString().trim(), et_pwd.getText().toString().trim(), et_code.getText().toString().trim());
			break;
		default:
			break;
		} 
	}
	
	
 	
 	// 获取验证码
	private void getCode() {
		RequestParams params=new RequestParams();
		params.put("mobile", et_mobile.getText().toString());
		params.put("type", "1");
		HttpClient.post("https://api.loanapp.example/api/customer/sendCaptcha")
 		.params(params).tag(RegisterActivity.this)
		.execute(new NetworkCallback<String>(RegisterActivity.this,String.class,null) {
			@Override
			public void onCacheResponse(boolean isFromCache,String result, Request request,
					Response response) {
 				// Any result delivered to this callback is reported as a network error, and the
 				// countdown is left running.
 				ToastShow("网络异常");
			}

			@Override
			public void onResponse(boolean isFromCache,String result, Request request,
					Response response) {
					try {
  						JSONObject obj=new JSONObject(result);
 						int statusCode = obj.getInt("statusCode");
						if(statusCode==200){
							ToastShow("短信已发送,请注意查收");
 						}else{
							// 停止倒计时，恢复获取按钮
							time.cancel();
							// Calling cancel alone would leave the link disabled with its last
							// second still shown, so onFinish is called directly to restore the
							// label and make the link clickable.
							time.onFinish();
							ToastShow(obj.getString("message"));
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
 
 				
			} });
	 }
	
	// 注册
	private void register(final String mobile, final String pwd, final String code) {
		RequestParams params=new RequestParams();
		params.put("mobile", mobile);
		params.put("password", pwd);
		params.put("code", code);
		PostRequest postRequest=HttpClient.post("https://api.loanapp.example/api/customer/reg").tag(RegisterActivity.this);
 		postRequest.params(params).execute(new NetworkCallback<String>(RegisterActivity.this, String.class, null) {
					@Override
					public void onCacheResponse(boolean isFromCache,String result, Request request,
							Response response) {
   							
						}

					@Override
					public void onError(boolean isFromCache, Call call,
							Response response, Exception e) {
 						super.onError(isFromCache, call, response, e);
					}
					
					@Override
					public void onResponse(boolean isFromCache,String result, Request request,
							Response response) {
 						try {
							JSONObject jsonObject =new JSONObject(result);
							int statusCode = jsonObject.getInt("statusCode");
							Gson gson =new Gson();
							if (statusCode == 200) {
 								// The data field is parsed into the customer object. That object
 								// is kept globally, triggers a reload of the profile screen, and
 								// is written to local storage as JSON under the key custormer.
 								CustomerDTO mCustomer = gson.fromJson(jsonObject.getString("data"),
										new TypeToken<CustomerDTO>() {}.getType());
								GloData.setCustomerDTO(mCustomer);
								if(MyFragment.myFragment!=null){
									MyFragment.myFragment.loadData();
								} 
								CacheUtils.putString(RegisterActivity.this, "custormer", "custormer",gson.toJson(mCustomer));
 								RegisterActivity.this.ToastShow("恭喜您,注册成功");
  								// The login screen is closed through its static instance before
  								// this one, so the user returns past both screens.
  								LoginActivity.loginActivity.finish();
 								finish();
 							}else {
 								ToastShow(jsonObject.getString("message"));
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running countdown would go on touching this screen's views.
		time.cancel();
	}

	/**
	 * 继承CountDownTimer
	 * 
	 * 重写父类的onTick()方法 onTick()方法在倒计时读秒期间一直执行
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
 			tv_code.setText("获取");
			tv_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_code.setClickable(false);
 			// Whole seconds are shown by integer division, so 59500 ms left displays as 59s.
 			tv_code.setText(millisUntilFinished / 1000+ "s");
		}
	}
	
}
