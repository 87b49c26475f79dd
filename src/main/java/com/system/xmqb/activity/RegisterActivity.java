/*
 * Registration screen where the user enters a phone number, password and SMS code. The send-code
 * button starts a 60-second CaptchaCountdown and asks the server for a code, and the register
 * button validates the fields and posts them. A successful registration parses the returned
 * Customer, stores it in AppData and CacheUtils, refreshes MyFragment2 if it exists, and finishes
 * both LoginActivity and this screen. Holding the eye icon shows the password in plain text until
 * the finger lifts, and onDestroy cancels the countdown.
 */
package com.system.xmqb.activity;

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
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.Customer;
import com.system.xmqb.callback.NetworkCallback;
import com.system.xmqb.fragment.MyFragment2;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.util.CacheUtils;
import com.system.qmqb.util.TitleBarHelper;

import java.lang.reflect.Type;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页
 *
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	EditText mobileInput;
	EditText passwordInput;
	EditText codeInput;
	TextView sendCodeButton;
	Button registerButton;
	private CaptchaCountdown countDownTimer;

	private ImageView eyeIcon;// 查看密码

	boolean passwordShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		TitleBarHelper titleBar = new TitleBarHelper(this);
		titleBar.setTitle("注册", null);

		// 定义CountDownTimer
		countDownTimer = new CaptchaCountdown(60 * 1000, 1000);

		initViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	private void setListeners() {
		registerButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		eyeIcon.setOnClickListener(this);
	}

	/**
	 * 注册
	 * 
	 * @param mobile
	 * @param password
	 * @param code
	 */
	private void register(final String mobile, String password, String code) {

		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("code", code);

		// Only status 200 is handled as success. Any other status shows the server's message, and
		// JSON errors are only printed.
		HttpClient.post("https://api.service.example/api/customer/reg").tag(RegisterActivity.this).params(params)
				.execute(new NetworkCallback<String>(this, String.class, null) {

					

					@Override
					public void onResponse(boolean isFromCache, final String data, Request request, Response response) {
						try {
							JSONObject object = new JSONObject(data);
							int status = object.getInt("statusCode");

							Gson gson = new Gson();
							if (status == 200) {

								// The "data" field is read as a string and parsed by Gson into the
								// Customer that becomes the current one in AppData.
								Type listType = new TypeToken<Customer>() {
								}.getType();

								// 取得Json里的数据
								String jsonData = object.getString("data");
								final Customer user = gson.fromJson(jsonData, listType);
								AppData.setCustomer(user);

								if (MyFragment2.instance != null) {
									MyFragment2.instance.refreshUserInfo();
								}

								// 写入缓存
								CacheUtils.putString(RegisterActivity.this,
										"custormer", "custormer", gson.toJson(user));


								showToast("恭喜您,注册成功");

								// Closes the login screen as well as this one, so neither stays on
								// the back stack after success.
								LoginActivity.instance.finish();
								RegisterActivity.this.finish();

							}

							else {
								// 消息状态的描述
								String message = object.getString("message");
								showToast(message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {

					}
				});

	}

	/**
	 * 初始化页面
	 */
	private void initViews() {

		mobileInput = (EditText) findViewById(R.id.et_mobile);
		passwordInput = (EditText) findViewById(R.id.et_pwd);
		codeInput = (EditText) findViewById(R.id.et_code);

		sendCodeButton = (TextView) findViewById(R.id.tv_code);
		registerButton = (Button) findViewById(R.id.btn_register);

		eyeIcon = (ImageView) findViewById(R.id.iv_password);


		eyeIcon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The caret position is read before the transformation changes and restored after
				// it, so the caret stays where the user left it.
				int startPoint = passwordInput.getSelectionStart();
                switch (event.getAction()) {
                // Plain text shows only while the icon is pressed: DOWN reveals the password and
                // UP masks it again.
                case MotionEvent.ACTION_DOWN:
                    passwordInput
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    eyeIcon.setImageResource(R.drawable.look_pwd);
                    break;
                case MotionEvent.ACTION_UP:
                    passwordInput
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    eyeIcon.setImageResource(R.drawable.look);
                    break;
                default:
                    break;
                }
                passwordInput.setSelection(startPoint);
				// Returning false leaves the event unconsumed, so click handling still runs;
				// onClick has no case for this icon and does nothing.
				return false;
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void sendCaptcha() {

		RequestParams params = new RequestParams();
		// The number is sent untrimmed, matching the untrimmed text checked in onClick. Type "1"
		// is the registration request, as MobileActivity's comment marks it.
		params.put("mobile", mobileInput.getText().toString());
		params.put("type", "1");

		HttpClient.post("https://api.service.example/api/customer/sendCaptcha")
				.params(params)
				.tag(this)
				.execute(new NetworkCallback<String>(this, String.class, null) {


					@Override
					public void onResponse(boolean isFromCache, final String data, Request request, Response response) {

						try {
							JSONObject object = new JSONObject(data);
							int status = object.getInt("statusCode");
							if (status == 200) {
								showToast("短信已发送,请注意查收");
							} else {
								// The countdown was started before the request, so a rejected
								// request cancels it and calls onFinish directly. This restores
								// the button at once instead of after 60 seconds.
								countDownTimer.cancel();
								countDownTimer.onFinish();
								String message = object.getString("message");
								showToast(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {
						// Any response routed to this cache callback is reported as a network
						// error, and the countdown keeps running.
						showToast("网络异常");
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			// Checks run in order and only the first failing one shows its toast: an 11-digit
			// number with password "12345" gets the 6-18 message. Lengths use the untrimmed text,
			// while register receives trimmed values.
			if (mobileInput.getText().toString().length() == 0) {
				showToast("请输入手机号码");
			}

			else if (mobileInput.getText().toString().length() < 11) {
				showToast("请输入正确的手机号");
			} else if (passwordInput.getText().toString().length() == 0) {
				showToast("请输入密码");
			} else if (passwordInput.getText().toString().length() < 6) {
				showToast("请输入长度6-18位的密码");
			} else if (codeInput.getText().toString().length() == 0) {
				showToast("请输入验证码");
			} else {
				register(mobileInput.getText().toString().trim(),
						passwordInput.getText().toString().trim(), codeInput
								.getText().toString().trim());
			}
			break;
		case R.id.tv_code:
			String mobile = mobileInput.getText().toString();
			if (mobile.length() == 0) {
				showToast("请输入手机号码");
				return;
			}

			// Empty is checked first because substring(0, 1) needs at least one character. The
			// number must then start with "1" and be at least 11 characters.
			if (!mobile.substring(0, 1).equals("1")
					|| mobile.length() < 11) {
				showToast("请输入正确的手机号!");
				return;
			}

			codeInput.requestFocus();
			codeInput.setSelection(0);
			// Unlike MobileActivity, the countdown starts before the server replies, and
			// sendCaptcha undoes it on a non-200 status.
			countDownTimer.start();
			sendCaptcha();
			break;

		}

	}

	/**
	 * 获取短信验证码,计时CountDownTimer
	 */
	class CaptchaCountdown extends CountDownTimer {

		public CaptchaCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			// Only text and clickability are restored; this timer never changes the button's
			// background.
			sendCodeButton.setText("获取");
			sendCodeButton.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {

			sendCodeButton.setClickable(false);
			// Integer division truncates: 59400 ms left shows "59s".
			sendCodeButton.setText(millisUntilFinished / 1000 + "s");

		}

	}

}
