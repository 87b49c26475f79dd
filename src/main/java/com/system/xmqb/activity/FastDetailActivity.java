/*
 * Lists the loan products of one fast-loan category in a pull-to-refresh list and opens a tapped
 * product in the web view. The category comes from the serialized "fast" extra, which must be
 * present because its name and id are read at once. loadList fetches pages of ten using pageNo,
 * the page counter that onRefresh resets to 1 and onLoadMore increments. Both cached first-page
 * data and network pages are appended to items. Taps need a logged-in customer.
 */
package com.system.xmqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xmqb.adapter.RecommendAdapter;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.InfoItem;
import com.system.xmqb.bean.RecommendCard;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.cache.CacheMode;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.TitleBarHelper;
import com.system.qmqb.pull.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	XListView listView;
	RecommendAdapter adapter;
	/**
	 * Backing list for the adapter. It is replaced by a new list on refresh and again when a
	 * network first page arrives over existing rows.
	 */
	List<RecommendCard> items = new ArrayList<>();
	/**
	 * One-based page number sent with each request. The callbacks read it again to decide whether
	 * a response is the first page.
	 */
	int pageNo = 1;
	InfoItem fastLoanInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_detail);

		fastLoanInfo = (InfoItem) getIntent().getSerializableExtra("fast");

		//设置页面标题
		TitleBarHelper titleBar = new TitleBarHelper(this);
		titleBar.setTitle(fastLoanInfo.name, null);

		bindViews();
		initAdapter();
		initListeners();
		loadList(fastLoanInfo.id);
	}

	private void bindViews() {
		listView = (XListView) findViewById(R.id.lv_data);
	}

	private void initAdapter() {
		adapter = new RecommendAdapter(this);
		adapter.setLineMode(1);
		adapter.setItems(items);
		listView.setAdapter(adapter);
	}

	private void initListeners() {
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AppData.getCustomer() == null) {
					Intent intent = new Intent(FastDetailActivity.this, LoginActivity.class);
					startActivity(intent);

				} else {
					// Position 0 is not treated as an item, and later positions are shifted down
					// by one, so a tap at position 3 opens adapter item 2.
					if (position != 0) {
						RecommendCard item = (RecommendCard) adapter.getItem(position - 1);
						if (item != null) {
							Intent intent = new Intent(FastDetailActivity.this, WebViewActivity.class);
							intent.putExtra("name", item.name);
							intent.putExtra("url", item.url);
                            intent.putExtra("id", item.id);
                            intent.putExtra("flag", "" + item.flag);
							intent.putExtra("fromCategoryId", item.currentCategoryId);
							intent.putExtra("fromTagId", item.currentTagId);
							intent.putExtra("fromPageName", "快速贷款");
							startActivity(intent);
						}
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// A fresh list and page 1 restart paging. The rows already shown stay until the new first
		// page is handed to the adapter.
		items = new ArrayList<>();
		pageNo = 1;
		loadList(fastLoanInfo.id);
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, so the callback sees the new number.
		pageNo += 1;
		loadList(fastLoanInfo.id);
	}

	public void loadList(final int categoryId) {
		HttpClient.get("https://api.lender.example/api/loan/list")
				.tag(this)
				.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
				.addParam("categoryId", "" + categoryId)
				.addParam("pageNo", "" + pageNo)
				.addParam("pageSize", "10")
				.execute(new NetworkCallback<String>(this, String.class, "加载中...") {
					@Override
					public void onResponse(boolean isFromCache, String data,
								  Request request, Response response) {

						// Both list indicators are stopped on every response, whatever its
						// content.
						listView.stopRefresh();
						listView.stopLoadMore();

						if (data != null) {
							try {
								JSONObject object = new JSONObject(data);
								int statusCode = object.getInt("statusCode");
								if (statusCode == 200) {
									//刷新第一页时，重置items
									if (pageNo == 1 && items.size() > 0) {
										items = new ArrayList<>();
									}

									JSONArray array = object.getJSONArray("data");
									Gson gson = new Gson();
									TypeToken<List<RecommendCard>> typeToken = new TypeToken<List<RecommendCard>>() {
									};
									List beans = gson.fromJson(array.toString(), typeToken.getType());
									// An empty or null page shows the no-more-data toast and
									// leaves the list as it is. A non-200 status is ignored
									// without any message.
									if (beans == null || beans.size() == 0)
										showToast("暂无更多数据");
									else {
										items.addAll(beans);
										adapter.setItems(items);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onCacheResponse(boolean isFromCache, String data,
								  Request request, Response response) {
						if (data != null) {
							try {
								JSONObject object = new JSONObject(data);
								int statusCode = object.getInt("statusCode");
								// Cached data is used only for page 1; later pages wait for the
								// network.
								if (statusCode == 200 && pageNo == 1) {
									JSONArray array = object.getJSONArray("data");
									Gson gson = new Gson();
									TypeToken<List<RecommendCard>> typeToken = new TypeToken<List<RecommendCard>>() {
									};
									List beans = gson.fromJson(array.toString(), typeToken.getType());
									if (beans == null || beans.size() == 0)
										showToast("暂无更多数据");
									else {
										items.addAll(beans);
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
}
