/*
 * First step of password recovery: collects a phone number, requests an SMS code of type 3 and
 * passes the number and the entered code on to ForgetPwdActivity. The 下一步 title-bar button is
 * enabled only while the code field holds text. The code button is locked by a 60-second countdown
 * once the server accepts a send. onCreate must create the timer and take the title bar's right
 * view before bindViews, because bindViews styles that view and the send callback starts the
 * timer.
 */
package com.system.xm.activity;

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
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.util.TitleBarHelper;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 * 
 */
public class MobileActivity extends BaseActivity implements View.OnClickListener {

	private EditText mobileInput;

	private EditText codeInput;

	private TextView codeButton;

	TextView rightButton;

	private CodeCountDownTimer timer;

	/**
	 * Set in onCreate and not cleared anywhere here, so it keeps pointing at the last created
	 * instance.
	 */
	public static MobileActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mobile);

		instance = this;

		TitleBarHelper titleBar = new TitleBarHelper(this);
		titleBar.setTitle("忘记密码", "下一步");

		// 60 000 ms in total with a tick every 1000 ms; onTick shows whole seconds remaining.
		timer = new CodeCountDownTimer(1000 * 60, 1000);

		rightButton = titleBar.rightView;

		bindViews();
		bindListeners();
	}

	private void bindViews() {
		mobileInput = (EditText) findViewById(R.id.et_mobile);
		codeInput = (EditText) findViewById(R.id.et_code);
		codeButton = (TextView) findViewById(R.id.tv_code);
		// 下一步 waits for a code, as the watcher below keeps it
		rightButton.setTextColor(getResources().getColor(R.color.line_color));
		rightButton.setEnabled(false);

		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only emptiness is tested, so a single character enables the button; the number
				// and code are checked again on tap.
				if (s.length() > 0) {
					rightButton.setTextColor(getResources().getColor(R.color.home_text_select));
					rightButton.setEnabled(true);
				} else {
					rightButton.setTextColor(getResources().getColor(R.color.line_color));
					rightButton.setEnabled(false);
				}

			}
		});
	}

	private void bindListeners() {
		rightButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
	}

	private void sendCaptcha(String mobile) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("type", "3"); // 3=找回密码
		HttpClient.post("https://api.service.example/api/customer/sendCaptcha").tag(this).params(params).cacheMode(CacheMode.NO_CACHE).execute(new ProgressCallback<String>(this, String.class, null) {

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
					if (statusCode == 200) {
						showToast("短信已发送,请注意查收");
						// The countdown starts only after the server confirms the send, so a
						// refused send leaves the button usable straight away.
						timer.start();
						codeButton.setBackgroundResource(R.drawable.yzm2);
						codeInput.requestFocus();
						codeInput.setSelection(0);
					} else {
						// Non-200 replies show the server's message; a reply without a "message"
						// key lands in the JSONException catch and shows nothing.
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
			codeButton.setBackgroundResource(R.drawable.yzm);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 设置不可点击
			codeButton.setClickable(false);
			// Integer division truncates: 45 300 ms left shows "45s".
			codeButton.setText(millisUntilFinished / 1000 + "s");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_code:
			String mobile = mobileInput.getText().toString().trim();
			// The emptiness check must come first, because substring(0, 1) on an empty string
			// would throw.
			if (mobile.isEmpty()) {
				showToast("请输入手机号码!");
				return;
			}
			// The trimmed number must start with "1" and be at least 11 characters long; for
			// example "1" followed by ten digits passes, while a 10-character number or one
			// starting with "2" is rejected.
			if (!mobile.substring(0, 1).equals("1") || mobile.length() < 11) {
				showToast("请输入正确的手机号!");
				return;
			}

			sendCaptcha(mobile);
			break;
		case R.id.tv_right:
			String mobile2 = mobileInput.getText().toString().trim();
			String code = codeInput.getText().toString().trim();
			if (mobile2.isEmpty()) {
				showToast("请输入手机号码!");
				return;
			}
			if (!mobile2.substring(0, 1).equals("1") || mobile2.length() < 11) {
				showToast("请输入正确的手机号!");
				return;
			}
			if (code.isEmpty()) {
				showToast("请输入验证码");
				return;
			}
			// The code is not checked with the server here; it travels with the number as extras
			// for ForgetPwdActivity.
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			intent.putExtra("mobile", mobile2);
			intent.putExtra("code", code);
			startActivity(intent);
			break;
		}

	}

}
