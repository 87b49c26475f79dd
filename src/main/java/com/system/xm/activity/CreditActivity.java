/*
 * Loads a card recommendation list once and flattens it into a single list for a pinned-section
 * list view. The response holds a recommended list and a set of grouped categories. Recommended
 * entries become rows of type 2. Each group becomes a header row of type 0, followed by its
 * entries as rows of type 1. The adapter is created only after the network reply arrives, so the
 * list stays empty until then; cached replies are ignored.
 */
package com.system.xm.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xm.adapter.PinnedSectionAdapter;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.HttpRequest;
import com.system.xm.model.CardBean2;
import com.system.xm.model.CategoryGroup;
import com.system.xm.model.RecommendItem;
import com.system.qmqb.util.TitleBarHelper;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditActivity extends BaseActivity {
	
	PinnedSectionListView cardList;
	PinnedSectionAdapter cardAdapter;
	/**
	 * Flattened rows in display order. The type field marks recommended rows (2), section headers
	 * (0) and grouped rows (1).
	 */
	List<CardBean2> items = new ArrayList<>();

	private void prepareData(){
	}
	
	private void prepareView(){
		
	}
	
	/***
	 * 加载信用卡列表
	 */
	private void loadCreditCards(){
		HttpRequest httpsend= HttpClient.get("https://api.service.example/api/general/creditCardRecommend").tag(this);
		// The progress callback is given a loading message to show while the request runs.
		httpsend.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).execute(new ProgressCallback<String>(this,String.class,"加载中...") {

			@Override
			public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
			}

			@Override
			public void onResponse(boolean isFromCache, String t, Request request, Response response) {
				if (t != null) {
					try {
						JSONObject result = new JSONObject(t);
						if (result.getInt("statusCode") == 200) {
							Gson gson = new Gson();
							// getJSONArray throws when either array is missing. The exception is
							// only logged and no adapter is set, so nothing is shown.
							JSONObject data = result.getJSONObject("data");
							TypeToken<List<RecommendItem>> itemsType = new TypeToken<List<RecommendItem>>() {};

							//先加载推荐列表
							List<RecommendItem> recommendedItems = gson.fromJson(data.getJSONArray("dataList").toString(),itemsType.getType());
							// Copies each field across, maps the source flag to state, and marks
							// the row as recommended.
							for (RecommendItem item : recommendedItems) {

								CardBean2 recommendCartItem = new CardBean2();
								recommendCartItem.name = item.name;
								recommendCartItem.amount = item.amount;
								recommendCartItem.applyCount = item.applyCount;
								recommendCartItem.id = item.id;
								recommendCartItem.img = item.img;
								recommendCartItem.monthRate = item.monthRate;
								recommendCartItem.open = item.open;
								recommendCartItem.special = item.special;
								recommendCartItem.tag = item.tag;
								recommendCartItem.url = item.url;
								recommendCartItem.state = item.flag;
								recommendCartItem.currentCategoryId = item.currentCategoryId;
								recommendCartItem.currentTagId = item.currentTagId;
								recommendCartItem.type = 2;
								items.add(recommendCartItem);
							}
							//加载贷款分类列表
							TypeToken<List<CategoryGroup>> groupsType = new TypeToken<List<CategoryGroup>>() {
							};
							List<CategoryGroup> categoryGroups = gson.fromJson(data.getJSONArray("loanCategoryList").toString(),groupsType.getType());

							for (CategoryGroup g : categoryGroups) {
								// Header rows carry only the group title; their other fields keep
								// their defaults.
								CardBean2 headerItem = new CardBean2();
								headerItem.name = g.title;
								headerItem.type = 0;
								items.add(headerItem);
								for (RecommendItem item : g.items) {
									CardBean2 newItem = new CardBean2();
									newItem.name = item.name;
									newItem.amount = item.amount;
									newItem.applyCount = item.applyCount;
									newItem.id = item.id;
									newItem.img = item.img;
									newItem.monthRate = item.monthRate;
									newItem.open = item.open;
									newItem.special = item.special;
									newItem.tag = item.tag;
									newItem.url = item.url;
									newItem.state = item.flag;
									newItem.currentCategoryId = item.currentCategoryId;
									newItem.currentTagId = item.currentTagId;
									newItem.type = 1;
									items.add(newItem);
								}
							}
							// Builds a new adapter over the whole list. For example, two
							// recommended entries and one group with three entries give six rows,
							// with types 2, 2, 0, 1, 1, 1.
							cardAdapter = new PinnedSectionAdapter(CreditActivity.this, items);
							cardList.setAdapter(cardAdapter);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void bindViews(){
		cardList = (PinnedSectionListView) findViewById(R.id.lv_xyk);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_credit);
		new TitleBarHelper(this).setTitle("信用卡", null);
		bindViews();
		prepareView();
		loadCreditCards();
		prepareData();
	}
}
