/*
 * Shows a paged message list in a pull-to-refresh XListView, 10 items per page, backed by the
 * shared messages list that MessageAdapter displays. Refresh resets pageNo to 1 and clears the
 * list, and load-more increments pageNo. Both go through loadMessages, whose callbacks append into
 * messages and notify the adapter. Tapping a message opens WebViewActivity with its title, url and
 * id, and the empty-state button opens LoanActivity. Opening the screen also resets the unread
 * index and the home badge when the home activity exists.
 */
package com.system.xmqb.activity;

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
import com.system.xmqb.adapter.MessageAdapter;
import com.system.xmqb.bean.AppData;
import com.system.qmqb.bean.Action;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.GetRequest;
import com.system.qmqb.pull.XListView;
import com.system.qmqb.util.TitleBarHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 消息
 *
 */
public class MyMsgActivity extends BaseActivity implements XListView.IXListViewListener {

	XListView listView;
	MessageAdapter adapter;


	LinearLayout emptyLayout;

	TextView loanButton; // 去贷款

	/**
	 * Page number sent to the server, starting at 1. Page 1 replaces the list, while later pages
	 * append to it.
	 */
	int pageNo = 1;

	List<Action> messages = new ArrayList<Action>();

	Handler handler = new Handler();

	@Override
	public void onRefresh() {
		pageNo = 1;
		messages.clear(); // the adapter holds this list: a new one would never show
		loadMessages();

	}

	@Override
	public void onLoadMore() {
		pageNo++;
		loadMessages();
	}

	private void setListeners() {

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		// 列表点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position 0 is skipped and other positions shift down by one, so a tap at
				// position 3 reads adapter item 2.
				if (position != 0) {

					Action item = (Action) adapter
							.getItem(position - 1);

					if (item != null) {
						Intent intent = new Intent(MyMsgActivity.this,
								WebViewActivity.class);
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

	/**
	 * Must run before loadMessages, because both callbacks call adapter.notifyDataSetChanged.
	 */
	private void initAdapter() {
		adapter = new MessageAdapter(this, messages);
		listView.setAdapter(adapter);
	}

	private void loadMessages() {

		// FIRST_CACHE_THEN_REQUEST can deliver a cached body to onCacheResponse before the network
		// reply arrives in onResponse.
		GetRequest request = HttpClient.get("https://api.service.example/api/messageRecord/list")
				.tag(this).addParam("pageNo", pageNo + "").addParam("pageSize", 10 + "")
				.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
		request.execute(new NetworkCallback<String>(this, String.class, null) {


			@Override
			public void onResponse(boolean isFromCache, final String data, Request request, Response response) {

				// 停止刷新状态
				listView.stopLoadMore();
				// Both pull indicators stop before any parsing, so they end even when data is null
				// or the status is not 200.
				listView.stopRefresh();

				if (data != null) {

					try {
						JSONObject object = new JSONObject(data);
						int status = object.getInt("statusCode");
						if (status == 200) {

							// Clears rows that a page-1 cache response may already have added, so
							// the network list replaces them instead of doubling them: 10 cached
							// plus 10 fresh would otherwise show 20.
							if (pageNo == 1 && messages.size() > 0) {
								messages.clear();
							}

							Gson gson = new Gson();
							Type listType = new TypeToken<List<Action>>() {
							}.getType();

							JSONArray jsonArray = object.getJSONArray("data");
							// 解析json集合
							List<Action> newItems = gson.fromJson(
									jsonArray.toString(), listType);
							if (newItems != null && newItems.size() != 0) {
								messages.addAll(newItems);
								adapter.notifyDataSetChanged();
								listView.setVisibility(View.VISIBLE);
								emptyLayout.setVisibility(View.GONE);
							} else {
								// An empty first page shows the empty layout. An empty later page
								// keeps the current rows and only shows a toast.
								if (pageNo == 1) {
									listView.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
								} else {
									showToast("暂无更多数据");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {

				try {
					if (data != null) {
						JSONObject object = new JSONObject(data);
						int status = object.getInt("statusCode");
						if (status == 200) {

							// Cache is applied only to the first page; later pages wait for the
							// network.
							if (pageNo == 1) {

								Gson gson = new Gson();

								Type listType = new TypeToken<List<Action>>() {
								}.getType();

								JSONArray jsonArray = object.getJSONArray("data");
								// 解析json集合
								List<Action> newItems = gson.fromJson(
										jsonArray.toString(), listType);
								messages.addAll(newItems);
								adapter.notifyDataSetChanged();

							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void initViews() {

		listView = (XListView) findViewById(R.id.lv_data);


		emptyLayout = (LinearLayout) findViewById(R.id.ll_nodata);

		loanButton = (TextView) findViewById(R.id.tv_loan);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_msg_adapter);

		new TitleBarHelper(this).setTitle("我的消息", null);

		// 清空消息数量
		if (HomeNewActivity.instance != null) {
			// The index reset and the badge update both happen only while HomeNewActivity.instance
			// is set.
			AppData.setIndex(0);
			HomeNewActivity.instance.updateUnreadBadge();
		}

		initViews();
		initAdapter();

		setListeners();
		loadMessages();

	}

}
