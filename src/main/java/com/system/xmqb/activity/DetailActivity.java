/*
 * Shows the detail of one loan product whose id arrives in the launching intent, and records a
 * page view for it. onCreate reads the id and the optional source page, category and tag extras,
 * binds the views, then starts two independent requests. loadDetail fills the screen through
 * showDetail and keeps the parsed bean in loanDetail, while trackPageView posts the visit and
 * ignores the reply. The submit button reads loanDetail, so it opens the product's web page only
 * once the detail has loaded and a customer is logged in.
 */
package com.system.xmqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xmqb.bean.AppData;
import com.system.qmqb.bean.DetailBean;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.cache.CacheMode;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.TitleBarHelper;
import com.system.qmqb.widget.CircleImageView;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity {

	CircleImageView avatarImage;
	TextView nameView;
	TextView applyCountView;
	TextView monthRateView;
	TextView amountView;
	TextView deadlineView;
	TextView conditionView;
	TextView auditView;
	TextView descriptionView;
	Button submitButton;

	/**
	 * Product id from the "id" extra; it stays 0 when the extra is absent, and that 0 is still
	 * sent in both requests.
	 */
	int dataId = 0;
	/**
	 * Source page, category and tag from the intent; each may be null and is then left out of the
	 * page-view post.
	 */
	String fromPageName;
	String fromCategoryId;
	String fromTagId;
	/**
	 * Stays null until a detail response with status 200 has been parsed; the submit button uses
	 * it to tell whether loading succeeded.
	 */
	DetailBean loanDetail;
	ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		new TitleBarHelper(this).setTitle("产品详情", null);

		Intent intent = getIntent();
		dataId = intent.getIntExtra("id", 0);
		fromCategoryId = intent.getStringExtra("fromCategoryId");
		fromPageName = intent.getStringExtra("fromPageName");
		fromTagId = intent.getStringExtra("fromTagId");

		bindViews();
		// Both requests are asynchronous, so the submit button becomes clickable before loanDetail
		// is set.
		loadDetail(dataId);
		trackPageView();
		bindSubmitClick();
	}

	private void bindViews() {
		scrollView = (ScrollView) findViewById(R.id.sv);
		avatarImage = (CircleImageView) findViewById(R.id.iv_img);
		nameView = (TextView) findViewById(R.id.tv_name);
		applyCountView = (TextView) findViewById(R.id.tv_applyCount);
		monthRateView = (TextView) findViewById(R.id.tv_monthRate);
		amountView = (TextView) findViewById(R.id.tv_amount);
		deadlineView = (TextView) findViewById(R.id.tv_deadline);
		conditionView = (TextView) findViewById(R.id.tv_conditionDesc);
		auditView = (TextView) findViewById(R.id.tv_auditDesc);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		submitButton = (Button) findViewById(R.id.btn_subimt);
	}

	private void loadDetail(int dataId) {
		final String url = "https://api.lender.example/api/loan/details/" + dataId;
		// NO_CACHE asks for a fresh server response rather than a stored copy, which is why the
		// cache callback below is empty.
		HttpClient.get(url).tag(this).cacheMode(CacheMode.NO_CACHE)
				.execute(new NetworkCallback<String>(this, String.class, "加载中...") {
					@Override
					public void onResponse(boolean isFromCache, String s,
								  Request request, Response response) {
						try {
							JSONObject object = new JSONObject(s);
							int statusCode = object.getInt("statusCode");
							Gson gson = new Gson();
							// Only status 200 reveals the scroll view and fills it. Any other
							// status shows the server's message, and a malformed body is only
							// logged, so the screen and loanDetail stay as they were.
							if (statusCode == 200) {
								scrollView.setVisibility(View.VISIBLE);
								String data = object.getString("data");
								TypeToken<DetailBean> typeToken = new TypeToken<DetailBean>() {
								};
								loanDetail = gson.fromJson(data, typeToken.getType());
								showDetail(loanDetail);
							} else
								showToast(object.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCacheResponse(boolean isFromCache, String s,
								  Request request, Response response) {

					}
				});
	}


	/**
	 * Copies the bean into the views. The four figures get a label prefix, so an applyCount of 120
	 * shows as 申请人数:120人, while the three description texts are shown unchanged. The avatar goes
	 * through the application's shared image loader.
	 */
	private void showDetail(DetailBean loanDetail) {
		this.loanDetail = loanDetail;

		//设置头像图片
		MyApplication.imageLoader.displayImage(loanDetail.img, avatarImage);
		nameView.setText(loanDetail.name);
		applyCountView.setText("申请人数:" + loanDetail.applyCount + "人");
		monthRateView.setText("参考月息:" + loanDetail.monthRate);
		amountView.setText("贷款范围:" + loanDetail.amount);
		deadlineView.setText("期限范围:" + loanDetail.deadline);
		conditionView.setText(loanDetail.conditionDesc);
		auditView.setText(loanDetail.auditDesc);
		descriptionView.setText(loanDetail.description);
	}

	/**
	 * 向服务器提交统计请求
	 */
	private void trackPageView() {
		RequestParams params = new RequestParams();
		// dataId is sent as a string and flag is a fixed "1". The optional source fields are added
		// only when non-null, so a visit opened without them posts just these two keys.
		params.put("dataId", "" + dataId);
		params.put("flag", "1");
		//如果pagename不为空
		if (fromPageName != null)
			params.put("fromPageName", fromPageName);
		if (fromCategoryId != null)
			params.put("fromCategoryId", fromCategoryId);
		if (fromTagId != null)
			params.put("fromTagId", fromTagId);
		Log.v("params", params.toString());

		PostRequest request = HttpClient.post("https://api.lender.example/api/pv/save").tag(this).params(params);
		// The reply is not used, and both callbacks are empty.
		request.execute(new NetworkCallback<String>(this, String.class, null) {
			@Override
			public void onResponse(boolean isFromCache, String s,
						  Request request, Response response) {

			}

			@Override
			public void onCacheResponse(boolean isFromCache, String s,
						  Request request, Response response) {

			}
		});
	}

	private void bindSubmitClick() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out user is sent to login even when the detail has loaded. A logged-in
				// user gets a toast while loanDetail is null; otherwise the web view opens with
				// the product's name and url.
				if (AppData.getCustomer() == null) {
					Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					if(loanDetail == null)
						showToast("获取数据失败,请检查网络");
					else{
						Intent intent = new Intent(DetailActivity.this, WebViewActivity.class);
						intent.putExtra("name", loanDetail.name);
						intent.putExtra("url", loanDetail.url);
						startActivity(intent);
					}
				}
			}
		});
	}
}
