package com.system.xmqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xmqb.adapter.LookAdapter;
import com.system.xmqb.bean.CardSection;
import com.system.xmqb.bean.RecommendCard;
import com.system.xmqb.callback.NetworkCallback;
import com.system.xmqb.http.client.HttpClient;
import com.system.xmqb.utils.PageTracker;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览记录
 *
 */
public class LookActivity extends BaseActivity {

	ListView listView;
	LookAdapter adapter;
	LinearLayout emptyLayout;
	TextView initData;

	private void initReserved() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				RecommendCard recommendItem = (RecommendCard) adapter.getItem(index);
				if (recommendItem != null) {
					Intent intent = new Intent(LookActivity.this, WebViewActivity.class);
					intent.putExtra("name", recommendItem.name);
					intent.putExtra("url", recommendItem.url);
					intent.putExtra("id", recommendItem.id);
					intent.putExtra("flag", "" + recommendItem.flag);
					intent.putExtra("fromCategoryId", recommendItem.categoryId);
					intent.putExtra("fromTagId", recommendItem.tagId);
					intent.putExtra("fromPageName", "浏览记录");
					startActivity(intent);
				}
			}

		});

		initData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LookActivity.this, LoanActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载浏览记录
	 */
	private void loadRecommendations() {

		HttpClient.get("http://api.service.example/api/loan/browse/history")
				.tag(this)
				.execute(new NetworkCallback<String>(this, String.class, "加载中...") {


					@Override
					public void onSuccess(boolean isFromCache, final String data, Request request, Response response) {
						try {
							if (data != null) {
								JSONObject object = new JSONObject(data);
								int status = object.getInt("statusCode");
								if (status == 200) {
									JSONArray jsonArray = object.getJSONArray("data");
									Gson gson = new Gson();
									Type listType = new TypeToken<List<CardSection>>() {
									}.getType();
									List<CardSection> cs = gson.fromJson(jsonArray.toString(), listType);
									if (cs.size() > 0) {
										adapter = new LookAdapter(LookActivity.this, cs);
										listView.setAdapter(adapter);
										listView.setVisibility(View.VISIBLE);
										emptyLayout.setVisibility(View.GONE);
									} else {
										listView.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
									}

								}
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
						}

					}

					@Override
					public void onCacheSuccess(boolean isFromCache, String data, Request request, Response response) {

					}
				});
	}


	private void initAdapter() {


	}

	private void bindListView() {

		listView = (ListView) findViewById(R.id.lv_data);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_nodata);

		initData = (TextView) findViewById(R.id.tv_loan);


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_look);
		new PageTracker(this).setup("浏览记录", null);

		bindListView();
		initAdapter();

		loadRecommendations();

		initReserved();
	}

}
