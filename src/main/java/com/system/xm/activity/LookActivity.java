/*
 * Shows the user's loan browsing history as a list of TagGroup entries, fetched once from the
 * server when the screen opens. onCreate binds the views, runs the empty initData, starts the
 * request and then wires the loan button. The response callback then shows either the list or the
 * empty-state layout, depending on whether any groups came back. The cache callback does nothing,
 * so only a network response ever fills the screen.
 */
package com.system.xm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xm.adapter.LookRecordAdapter;
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.xm.model.TagGroup;
import com.system.qmqb.util.TitleBarHelper;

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

	/**
	 * Given an adapter only after a successful response with at least one group; until then it
	 * keeps whatever visibility the layout declares.
	 */
	ListView listView;

	LookRecordAdapter adapter;

	LinearLayout noDataLayout;

	TextView loanButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_look);

		new TitleBarHelper(this).setTitle("浏览记录", null);

		bindViews();
		initData();
		loadHistory();
		bindListeners();
	}

	private void bindListeners() {
		// A row is a day (TagGroup): its loans open from their own rows (LookRecordItemAdapter),
		// and a tap on the day itself opens nothing.

		loanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens LoanActivity with no extras.
				Intent intent = new Intent(LookActivity.this, LoanActivity.class);
				startActivity(intent);
			}
		});
	}

	private void loadHistory() {
		HttpClient.get("https://api.service.example/api/loan/browse/history").tag(this).execute(new ProgressCallback<String>(this, String.class, "加载中...") {

			@Override
			public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
				handleCacheResponse(isFromCache, t, request, response);
			}

			@Override
			public void onResponse(boolean isFromCache, String t, Request request, Response response) {
				handleResponse(isFromCache, t, request, response);
			}

			public void handleResponse(boolean isFromCache, String t, Request request, Response response) {
				// A null body, a JSON parse failure or any statusCode other than 200 leaves both
				// the list and the empty-state layout as they were.
				if (t != null) {
					try {
						JSONObject jsonRoot = new JSONObject(t);
						int statusCode = jsonRoot.getInt("statusCode"); // 200表示请求成功
						if (statusCode == 200) {
							JSONArray array = jsonRoot.getJSONArray("data");
							Gson gson = new Gson();
							TypeToken<List<TagGroup>> typeToken = new TypeToken<List<TagGroup>>() {
							};
							// The "data" array is turned back into text because Gson cannot read
							// org.json objects directly; Gson then maps it to a list of TagGroup.
							List<TagGroup> list = gson.fromJson(array.toString(), typeToken.getType());
							if (list.size() > 0) {
								// A new adapter is built for each successful response rather than
								// updating an existing one, so any later load replaces the list
								// wholesale.
								adapter = new LookRecordAdapter(LookActivity.this, list);
								listView.setAdapter(adapter);
								listView.setVisibility(View.VISIBLE);
								noDataLayout.setVisibility(View.GONE);
							} else {
								listView.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Left empty, so a cached copy is never shown and the screen waits for the network.
			public void handleCacheResponse(boolean isFromCache, String t, Request request, Response response) {

			}
		});
	}

	private void initData() {

	}

	private void bindViews() {
		listView = (ListView) findViewById(R.id.lv_data);
		noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
		loanButton = (TextView) findViewById(R.id.tv_loan);
	}

}
