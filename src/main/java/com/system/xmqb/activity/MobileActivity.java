/*
 * First step of password recovery: the user enters a phone number, requests an SMS code and, once
 * a code is typed, continues to ForgetPwdActivity with both values as extras. The title bar's
 * right view serves as the 下一步 button and shares this class's onClick with the send-code button. A
 * successful code request starts a 60-second SmsCountdown that relabels and locks the send-code
 * button until it finishes. onDestroy cancels that countdown.
 */
package com.system.xmqb.activity;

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
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.util.TitleBarHelper;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码1
 *
 */
public class MobileActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mobileInput, codeInput;

	private TextView sendCodeButton;

	private SmsCountdown countDownTimer;

	TextView nextButton;

	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static MobileActivity instance;

	/**
	 * 初始化页面
	 */
	private void initViews() {

		// nextButton must already be set, which onCreate does from the title bar before calling
		// this; otherwise the calls below would hit null.
		mobileInput = (EditText) findViewById(R.id.et_mobile);
		codeInput = (EditText) findViewById(R.id.et_code);

		sendCodeButton = (TextView) findViewById(R.id.tv_code);
		// 下一步 waits for a code, as the watcher below keeps it
		nextButton.setTextColor(getResources().getColor(R.color.line_color));
		nextButton.setEnabled(false);

		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text, even a single space, enables the button; onClick trims the code and
				// checks again for empty.
				if (s.length() > 0) {
					nextButton.setTextColor(getResources().getColor(
							R.color.home_text_select));
					nextButton.setEnabled(true);
				} else {
					nextButton.setTextColor(getResources().getColor(
							R.color.line_color));
					nextButton.setEnabled(false);
				}

			}
		});

	}

	/**
	 * 设置事件监听
	 */
	private void setListeners() {

		nextButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);

	}

	/**
	 * 发送短信
	 * 
	 * @param mobile
	 */
	private void sendCaptcha(String mobile) {

		RequestParams requestParams = new RequestParams();
		requestParams.put("mobile", mobile);

		requestParams.put("type", "3");// 1是注册 3是找回密码

		// With NO_CACHE only a network reply reaches onResponse, and onCacheResponse is left
		// empty.
		HttpClient.post("https://api.service.example/api/customer/sendCaptcha")
				.tag(this).params(requestParams)
				.cacheMode(CacheMode.NO_CACHE)
				.execute(new NetworkCallback<String>(this, String.class, null) {


					@Override
					public void onResponse(boolean isFromCache, final String data, Request request, Response response) {
						try {
							JSONObject object = new JSONObject(data);
							int status = object.getInt("statusCode");
							if (status == 200) {
								showToast("短信已发送,请注意查收");
								// The countdown starts only after the server accepts the request,
								// so a failed send leaves the button clickable for a retry. The
								// yzm2 background stays until onFinish resets it.
								countDownTimer.start();
								sendCodeButton
										.setBackgroundResource(R.drawable.yzm2);
								codeInput.requestFocus();
								codeInput.setSelection(0);
							} else {
								// On any other status the server's message text is shown as it is.
								String message = object.getString("message");
								showToast(message);
							}

						} catch (JSONException ex) {
							ex.printStackTrace();

						}

					}

					@Override
					public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {

					}
				});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_right:
			// Both cases apply the same check: the trimmed number must be non-empty, start with
			// "1" and be at least 11 characters, so "1380013800" (10 chars) is rejected. The empty
			// check runs first because substring(0, 1) needs one character.
			String mobile = mobileInput.getText().toString().trim();
			if (mobile.isEmpty()) {
				showToast("请输入手机号码!");
				return;
			}

			if (!mobile.substring(0, 1).equals("1")
					|| mobile.length() < 11) {
				showToast("请输入正确的手机号!");
				return;
			}
			String code = codeInput.getText().toString().trim();
			if (code.isEmpty()) {
				showToast("请输入验证码");
				return;
			}

			// Both values travel as extras; this screen does not check the code with the server
			// itself.
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			intent.putExtra("mobile", mobile);
			intent.putExtra("code", code);

			startActivity(intent);

			break;

		case R.id.tv_code:
			String mobile2 = mobileInput.getText().toString().trim();
			if (mobile2.isEmpty()) {
				showToast("请输入手机号码!");
				return;
			}

			if (!mobile2.substring(0, 1).equals("1")
					|| mobile2.length() < 11) {
				showToast("请输入正确的手机号!");
				return;
			}
			sendCaptcha(mobile2);// 发送短信验证码

			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mobile);
		instance = this;
		TitleBarHelper titleBar = new TitleBarHelper(this);
		titleBar.setTitle("忘记密码", "下一步");

		// 定义CountDownTimer
		countDownTimer = new SmsCountdown(60 * 1000, 1000);

		// Assigned before initViews, which sets this button's colour and enabled state.
		nextButton = titleBar.rightView;

		initViews();
		setListeners();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from touching this activity's views after it is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	class SmsCountdown extends CountDownTimer {

		public SmsCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			sendCodeButton.setText("获取");
			sendCodeButton.setClickable(true);
			// Restores the label, clickability and the yzm background that a successful send
			// replaced with yzm2.
			sendCodeButton.setBackgroundResource(R.drawable.yzm);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			sendCodeButton.setClickable(false);
			// Integer division truncates: 42500 ms left shows "42s".
			sendCodeButton.setText(millisUntilFinished / 1000 + "s");

		}

	}

}
