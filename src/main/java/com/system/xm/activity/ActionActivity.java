/*
 * Shows a paged, pull-to-refresh list of activity entries, fetched 10 per page from a remote
 * endpoint. Cached data for the first page shows first and is then replaced by the network result.
 * pageNo and items are shared between the refresh and load-more handlers and the HTTP callbacks.
 * The adapter wraps the same items list, so changes to it appear after notifyDataSetChanged.
 * Tapping an entry opens it in a web view, or opens the login screen when no customer is logged
 * in.
 */
package com.system.xm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xm.adapter.MessageAdapter;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.HttpRequest;
import com.system.qmqb.bean.Action;
import com.system.xm.model.AppState;
import com.system.qmqb.pull.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * 1-based page index sent with each request; refresh resets it and load-more increments it.
	 */
	int pageNo = 1;
	/**
	 * Backing list shared with the adapter; it is changed in place and never replaced.
	 */
	List<Action> items = new ArrayList<Action>();
	XListView listView;
	MessageAdapter adapter;
	Handler handler = new Handler();
	
	private void setListeners() {
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (AppState.getCustomer() == null) {
					Intent intent = new Intent(ActionActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					// 第 0 行是下拉刷新的表头
					if(position == 0){
						return;
					}
					// The header takes row 0, so list position 3 maps to adapter item 2.
					Action item = (Action) adapter.getItem(position-1);
					if (item != null) {
						Intent intent = new Intent(ActionActivity.this,
								WebViewActivity.class);
						// The web view receives the entry's title, url and id as extras.
						intent.putExtra("name", item.title);
						intent.putExtra("url", item.url);
						intent.putExtra("id",item.id);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override	
	public void onRefresh() {
		pageNo = 1;
		items.clear();
		adapter.notifyDataSetChanged();
		loadActivities();
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request is sent.
		pageNo++;
		loadActivities();
	}

	private void loadActivities() {		
		HttpRequest httpsend= HttpClient.get("https://api.service.example/api/activity/list").tag(this).addParam("pageNo", pageNo+"").addParam("pageSize", "10");
		httpsend.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).execute(new ProgressCallback<String>(this,String.class,null) {
			@Override
			public void onResponse(boolean isFromCache, String t, Request request, Response response) {
				// Both the refresh and load-more indicators stop on every network reply, whether
				// or not the body is usable.
				listView.stopRefresh();
				listView.stopLoadMore();
				if (t != null) {
					JSONObject result;
					try {
						result = new JSONObject(t);
						if(result.getInt("statusCode") == 200){
							// On page 1 the cache callback may already have filled the list.
							// Clearing it here makes the network data replace the cached entries
							// instead of duplicating them.
							if(pageNo ==1 && items.size()>0){
								items.clear();
							}
							
							Gson gson = new Gson();
							JSONArray jsondata = result.getJSONArray("data");	
							TypeToken<List<Action>> listType = new TypeToken<List<Action>>() {};
							List<Action> thisItems = gson.fromJson(jsondata.toString(), listType.getType());
							// An empty page ends loading with a toast and leaves the list as it
							// is.
							if(thisItems ==null || thisItems.size() ==0){
								showToast("暂无更多数据");
								return;
							}
							items.addAll(thisItems);
							// The redraw is posted through the handler created with the activity.
							handler.post(new Runnable() {
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();						
					}
				}
			}
			
			@Override
			public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
				if (t != null) {
					JSONObject result;
					try {
						result = new JSONObject(t);
						if(result.getInt("statusCode") == 200){
							if(pageNo ==1){
								Gson gson = new Gson();
								JSONArray jsondata = result.getJSONArray("data");	
								TypeToken<List<Action>> listType = new TypeToken<List<Action>>() {};
								List<Action> thisItems = gson.fromJson(jsondata.toString(), listType.getType());
								items.addAll(thisItems);
								handler.post(new Runnable() {
									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();						
					}
				}
			}
			
			
		});

	}

	private void setupAdapter() {
		adapter = new MessageAdapter(this, items);
		adapter.setMode(1);
		listView.setAdapter(adapter);
	}

	private void initViews() {
		TextView titleView = (TextView) this.findViewById(R.id.tv_title);
		titleView.setText("活动推荐");
		
		ImageView backView = (ImageView)findViewById(R.id.iv_left);
		backView.setVisibility(View.VISIBLE);
		listView = (XListView) this.findViewById(R.id.lv_data);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActionActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_action);
		initViews();
		setupAdapter();
		// Loading starts before the listeners are attached. The callbacks touch only listView and
		// adapter, and both already exist at this point.
		loadActivities();
		setListeners();
	}
}
