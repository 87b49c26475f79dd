/*
 * Loads a browsing-history list from the server once, in onCreate, and shows it as CardSection
 * rows through LookAdapter, or an empty-state layout when the list is empty. onCreate binds the
 * views first, because loadHistory's callback and setListeners both use those fields. The
 * empty-state button opens LoanActivity. Cached responses are ignored, so only a network reply
 * changes what is shown.
 */
package com.system.xmqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xmqb.adapter.LookAdapter;
import com.system.xmqb.bean.CardSection;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.TitleBarHelper;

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
	TextView loanButton;

	private void setListeners() {

		// A row is a day (CardSection): its loans open from their own rows (BrowseRecordAdapter),
		// and a tap on the day itself opens nothing.

		loanButton.setOnClickListener(new View.OnClickListener() {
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
	private void loadHistory() {

		// Only a response whose statusCode is 200 changes the screen. Any other status, or a
		// missing or non-array "data", leaves both views as the layout set them, and a
		// JSONException is only printed.
		HttpClient.get("https://api.service.example/api/loan/browse/history")
				.tag(this)
				.execute(new NetworkCallback<String>(this, String.class, "加载中...") {


					@Override
					public void onResponse(boolean isFromCache, final String data, Request request, Response response) {
						try {
							if (data != null) {
								JSONObject object = new JSONObject(data);
								int status = object.getInt("statusCode");
								if (status == 200) {
									JSONArray jsonArray = object.getJSONArray("data");
									Gson gson = new Gson();
									Type listType = new TypeToken<List<CardSection>>() {
									}.getType();
									// The array is turned back into a string and parsed by Gson
									// with a TypeToken, so the generic List<CardSection> type
									// survives erasure. A "[]" array yields an empty list, so
									// size() always has a list to check.
									List<CardSection> sections = gson.fromJson(jsonArray.toString(), listType);
									if (sections.size() > 0) {
										// A new adapter is built on every successful load rather
										// than updating an existing one.
										adapter = new LookAdapter(LookActivity.this, sections);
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

					// Cached data is not used: this body is empty.
					@Override
					public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {

					}
				});
	}


	private void initAdapter() {


	}

	private void bindListView() {

		listView = (ListView) findViewById(R.id.lv_data);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_nodata);

		loanButton = (TextView) findViewById(R.id.tv_loan);


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_look);
		new TitleBarHelper(this).setTitle("浏览记录", null);

		// Views must be found before loadHistory and setListeners run, since both dereference
		// these fields.
		bindListView();
		initAdapter();

		loadHistory();

		setListeners();
	}

}
