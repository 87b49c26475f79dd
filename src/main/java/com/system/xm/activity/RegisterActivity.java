/*
 * Registration screen that takes a phone number, password and SMS code, checks them locally and
 * posts them to the registration endpoint. A successful reply carries the new customer. That
 * customer is stored in AppState, pushed to MyFragment2 if one exists, and saved as JSON through
 * CacheUtils, and then both this screen and LoginActivity are finished. The code button starts a
 * 60-second countdown before the send request goes out, and the callback cancels and resets it if
 * the server refuses. A touch listener on the password icon shows the password in plain text only
 * while a finger is down.
 */
package com.system.xm.activity;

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
import com.system.xm.callback.ProgressCallback;
import com.system.xm.fragment.MyFragment2;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.xm.model.AppState;
import com.system.xm.model.CustomerDTO2;
import com.system.qmqb.util.CacheUtils;
import com.system.qmqb.util.TitleBarHelper;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	EditText mobileInput;

	EditText passwordInput;

	EditText codeInput;

	TextView codeButton;

	Button registerButton;

	private CodeCountDownTimer timer;

	private ImageView passwordToggle;

	boolean isSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);

		new TitleBarHelper(this).setTitle("注册", null);
		// Same 60 s total and 1 s tick as the forgot-password screen.
		timer = new CodeCountDownTimer(1000 * 60, 1000);

		bindViews();
		bindListeners();
	}

	private void bindListeners() {
		registerButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		passwordToggle.setOnClickListener(this);
	}

	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 重新给Button设置文字
			codeButton.setText("获取");
			// 设置可点击
			codeButton.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 设置不可点击
			codeButton.setClickable(false);
			// Integer division: 12 900 ms left shows "12s".
			codeButton.setText(millisUntilFinished / 1000 + "s");
		}
	}

	private void register(String mobile, String password, String code) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("code", code);
		HttpClient.post("https://api.service.example/api/customer/reg").tag(this).params(params).execute(new ProgressCallback<String>(this, String.class, null) {
			@Override
			public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
				handleCacheResponse(isFromCache, t, request, response);
			}

			@Override
			public void onResponse(boolean isFromCache, String t, Request request, Response response) {
				handleResponse(isFromCache, t, request, response);
			}

			public void handleResponse(boolean isFromCache, String t, Request request, Response response) {
				try {
					JSONObject jsonRoot = new JSONObject(t);
					int statusCode = jsonRoot.getInt("statusCode"); // 200表示请求成功
					Gson gson = new Gson();
					if (statusCode == 200) {

						TypeToken<CustomerDTO2> typeToken = new TypeToken<CustomerDTO2>() {
						};
						// "data" is read as a string so Gson can parse it into CustomerDTO2.
						String dataJson = jsonRoot.getString("data");
						CustomerDTO2 customer = gson.fromJson(dataJson, typeToken.getType());
						AppState.setCustomer(customer);

						if (MyFragment2.instance != null) {
							MyFragment2.instance.refreshUserInfo();
						}
						// Serialized again from the parsed object, so the cached copy holds only
						// the fields that CustomerDTO2 maps.
						String customerJson = gson.toJson(customer);
						// The group name and the key use the same spelling, "custormer"; any code
						// that reads this entry back must use that exact spelling.
						CacheUtils.putString(RegisterActivity.this, "custormer", "custormer", customerJson);

						showToast("恭喜您,注册成功");

						// Both screens close together, so after registering the user lands on
						// whatever lay beneath the login screen.
						LoginActivity.instance.finish();
						RegisterActivity.this.finish();
					} else {
						showToast(jsonRoot.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void handleCacheResponse(boolean isFromCache, String t, Request request, Response response) {

			}

			@Override
			public void onError(boolean isFromCache, Call call, Response response, Exception e) {
				super.onError(isFromCache, call, response, e);
			}
		});
	}

	private void bindViews() {
		mobileInput = (EditText) findViewById(R.id.et_mobile);
		passwordInput = (EditText) findViewById(R.id.et_pwd);
		codeInput = (EditText) findViewById(R.id.et_code);
		codeButton = (TextView) findViewById(R.id.tv_code);
		registerButton = (Button) findViewById(R.id.btn_register);
		passwordToggle = (ImageView) findViewById(R.id.iv_password);

		// Returning false leaves the touch unconsumed, so the icon's click listener still fires;
		// onClick has no case for this id and does nothing with it.
		passwordToggle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 得到当前EditText的光标位置
				int cursorPos = passwordInput.getSelectionStart();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 手指按下去看到明文
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordToggle.setImageResource(R.drawable.look_pwd);
					break;
				case MotionEvent.ACTION_UP:
					// 手指松开，又恢复到星号的状态
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordToggle.setImageResource(R.drawable.look);
					break;
				}
				passwordInput.setSelection(cursorPos);
				return false;
			}
		});
	}

	private void sendCode() {
		RequestParams params = new RequestParams();
		// Sends the number untrimmed, while register trims every value it sends.
		params.put("mobile", mobileInput.getText().toString());
		params.put("type", "1"); // 1=注册
		HttpClient.post("https://api.service.example/api/customer/sendCaptcha").params(params).tag(this).execute(new ProgressCallback<String>(this, String.class, null) {
			@Override
			public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
				handleCacheResponse(isFromCache, t, request, response);
			}

			@Override
			public void onResponse(boolean isFromCache, String t, Request request, Response response) {
				handleResponse(isFromCache, t, request, response);
			}

			public void handleResponse(boolean isFromCache, String t, Request request, Response response) {
				try {
					JSONObject jsonRoot = new JSONObject(t);
					int statusCode = jsonRoot.getInt("statusCode"); // 200表示请求成功
					// The countdown was already started in onClick before this request went out.
					if (statusCode == 200) {
						showToast("短信已发送,请注意查收");
					} else {
						// Cancelling alone would leave the button showing the last second and
						// unclickable, so onFinish is called directly to restore "获取" and make it
						// clickable again.
						timer.cancel();
						timer.onFinish();
						showToast(jsonRoot.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void handleCacheResponse(boolean isFromCache, String t, Request request, Response response) {
				// Shows this toast whenever the cache callback fires for this request.
				showToast("网络异常");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			// Checks run in order and stop at the first failure: empty number, number under 11
			// characters, empty password, password under 6, empty code. Lengths are measured
			// before trimming but the values sent are trimmed, so " 12345 " passes as 7 characters
			// and is sent as "12345".
			if (mobileInput.getText().toString().length() == 0) {
				showToast("请输入手机号码");
			} else if (mobileInput.getText().toString().length() < 11) {
				showToast("请输入正确的手机号");
			} else if (passwordInput.getText().toString().length() == 0) {
				showToast("请输入密码");
			} else if (passwordInput.getText().toString().length() < 6) {
				showToast("请输入长度6-18位的密码");
			} else if (codeInput.getText().toString().length() == 0) {
				showToast("请输入验证码");
			} else {
				// 注册请求
				register(mobileInput.getText().toString().trim(), passwordInput.getText().toString().trim(), codeInput.getText().toString().trim());
			}
			break;
		case R.id.tv_code:
			if (mobileInput.getText().toString().length() == 0) {
				showToast("请输入手机号码");
			} else if (!mobileInput.getText().toString().substring(0, 1).equals("1") || mobileInput.getText().toString().length() < 11) {
				showToast("请输入正确的手机号!");
			} else {
				// Focus moves to the code field and the countdown starts before the request, so
				// the button is locked at once; a refused send unlocks it again in the callback.
				codeInput.requestFocus();
				codeInput.setSelection(0);
				timer.start();
				// 发送短信
				sendCode();
			}
			break;
		}
	}

}
