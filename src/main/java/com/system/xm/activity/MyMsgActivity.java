/*
 * Paged message list with pull-to-refresh and load-more, backed by one messages list that the
 * adapter reads directly. Each load asks for page pageNo with 10 items in first-cache-then-request
 * mode, so page 1 can be filled from cache first and then replaced when the network reply arrives.
 * onRefresh resets to page 1 and clears the list, while onLoadMore advances pageNo and appends.
 * Opening the screen also sets the AppState index to 0 and asks the home screen, if it exists, to
 * refresh its unread badge.
 */
package com.system.xm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xm.adapter.MessageAdapter;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.bean.Action;
import com.system.xm.model.AppState;
import com.system.qmqb.pull.XListView;
import com.system.qmqb.util.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 * 
 */
public class MyMsgActivity extends BaseActivity implements XListView.IXListViewListener {

	XListView listView;

	MessageAdapter adapter;

	LinearLayout noDataLayout;

	TextView loanButton;

	/**
	 * 1-based page number sent with every request; page 1 is treated as a refresh that replaces
	 * the list.
	 */
	int pageNo = 1;

	/**
	 * Final because the adapter holds this same list; contents change through clear and addAll,
	 * never by reassignment.
	 */
	final List<Action> messages = new ArrayList<Action>();

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_msg_adapter);

		new TitleBarHelper(this).setTitle("我的消息", null);
		if (HomeNewActivity.instance != null) {
			AppState.setIndex(0);
			HomeNewActivity.instance.refreshUnreadBadge();
		}

		bindViews();
		initAdapter();
		bindListeners();

		loadMessages();
	}

	private void bindListeners() {
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 第0项为列表头,数据从第1项开始
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != 0) {
					// position - 1 maps the tapped row back to the data index; for example,
					// position 3 reads adapter item 2.
					Action item = (Action) adapter.getItem(position - 1);
					if (item != null) {
						Intent intent = new Intent(MyMsgActivity.this, WebViewActivity.class);
						intent.putExtra("name", item.title);
						intent.putExtra("url", item.url);
						intent.putExtra("id", item.id);
						startActivity(intent);

					}
				}
			}
		});

		loanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMsgActivity.this, LoanActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initAdapter() {
		adapter = new MessageAdapter(this, messages);
		listView.setAdapter(adapter);
	}

	private void loadMessages() {
		// pageSize is fixed at 10, and pageNo is read when the request is built, so a later change
		// to pageNo does not affect a request already sent.
		HttpClient.get("https://api.service.example/api/messageRecord/list").tag(this).addParam("pageNo", pageNo + "").addParam("pageSize", "10").cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).execute(new ProgressCallback<String>(this, String.class, null) {
			@Override
			public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
				handleCacheResponse(isFromCache, t, request, response);
			}

			@Override
			public void onResponse(boolean isFromCache, String t, Request request, Response response) {
				handleResponse(isFromCache, t, request, response);
			}

			public void handleResponse(boolean isFromCache, String t, Request request, Response response) {
				// Both pull indicators stop on every network reply, including ones that fail to
				// parse or have a non-200 status.
				listView.stopLoadMore();
				listView.stopRefresh();

				if (t != null) {
					try {
						JSONObject jsonRoot = new JSONObject(t);
						int statusCode = jsonRoot.getInt("statusCode"); // 200表示请求成功
						if (statusCode == 200) {

							// The cache callback may already have added page 1 items, so clearing
							// here keeps the cached and fresh copies from both showing.
							if (pageNo == 1) { // 刷新

								if (messages.size() > 0) {
									messages.clear();
								}

							}

							Gson gson = new Gson();
							TypeToken<List<Action>> typeToken = new TypeToken<List<Action>>() {
							};
							List<Action> list = gson.fromJson(jsonRoot.getJSONArray("data").toString(), typeToken.getType());
							// An empty first page switches to the empty-state layout; an empty
							// later page only shows a toast and leaves the current list in place.
							if (list == null || list.size() == 0) {
								if (pageNo == 1) {
									listView.setVisibility(View.GONE);
									noDataLayout.setVisibility(View.VISIBLE);
								} else {
									showToast("暂无更多数据");
								}
							} else {
								messages.addAll(list);
								adapter.notifyDataSetChanged();

								listView.setVisibility(View.VISIBLE);
								noDataLayout.setVisibility(View.GONE);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			public void handleCacheResponse(boolean isFromCache, String t, Request request, Response response) {
				if (t != null) {
					try {
						JSONObject jsonRoot = new JSONObject(t);
						int statusCode = jsonRoot.getInt("statusCode"); // 200表示请求成功
						if (statusCode == 200) {
							// Only page 1 is taken from the cache, and it is appended without
							// clearing; this relies on messages being empty at that point, as it
							// is after onCreate and onRefresh.
							if (pageNo == 1) { // 刷新

								Gson gson = new Gson();
								TypeToken<List<Action>> typeToken = new TypeToken<List<Action>>() {
								};
								List<Action> list = gson.fromJson(jsonRoot.getJSONArray("data").toString(), typeToken.getType());
								messages.addAll(list);
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	private void bindViews() {
		listView = (XListView) findViewById(R.id.lv_data);
		noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
		loanButton = (TextView) findViewById(R.id.tv_loan);
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		// emptied in place: the adapter keeps this very list
		messages.clear();
		adapter.notifyDataSetChanged();
		loadMessages();
	}

	@Override
	public void onLoadMore() {
		// After the first page, pageNo becomes 2 and the next ten items are appended by
		// handleResponse.
		pageNo++;
		loadMessages();
	}

}
