/*
 * Shows loan products filtered by a tag chosen from a horizontal tag strip. On start it loads the
 * tags, marks as selected either the tag passed in the intent or else the first tag, and loads
 * that tag's products. Products arrive first from cache and then from the network. Each delivery
 * replaces the adapter's items and reruns the list height helper. Tapping a product opens the
 * login screen when nobody is logged in, and otherwise opens its detail along with the source
 * category, tag and page title.
 */
package com.system.qmqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.adapter.SearchTagAdapter;
import com.system.qmqb.adapter.TuiJianAdapter;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.bean.SearchTag;
import com.system.qmqb.bean.TuiJian;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.ListViewHelper;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 贷款搜索
public class SearchActivity extends BaseActivity {
	/**
	 * Set in onCreate so other classes can reach the running instance.
	 */
	public static SearchActivity searchActivity;
 	ListView lv_tuijian;
 	TuiJianAdapter adapter;
	ImageView iv_left;//返回键
	TextView tv_title;//标题栏
	RecyclerView mRecyclerView;
	SearchTagAdapter mAdapter;
 	/**
 	 * Tag handed over by the caller, or null when the screen opens without one; it decides which
 	 * tag starts out selected.
 	 */
 	SearchTag passedTag;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search);
		searchActivity = SearchActivity.this;
 		// Must be read before loadTags runs, because the tag reply uses it to choose the starting
 		// tag.
 		passedTag = (SearchTag) getIntent().getSerializableExtra("tag");
		initView();
		addAction();
		loadTags(); //加载标签
 		initListener();
	}
	
    private void initListener() {
 
		lv_tuijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
 
					// A missing customer means nobody is logged in, so the detail screen is not
					// opened.
					if (GloData.getCustomerDTO() == null) {
						Intent intent = new Intent(SearchActivity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(SearchActivity.this,DetailActivity.class);
						// This list has no leading offset, so the tapped position is used directly
						// as the adapter index.
						TuiJian info = (TuiJian) adapter.getItem(position);
						intent.putExtra("id", info.id);
						intent.putExtra("fromCategoryId", info.currentCategoryId);
						intent.putExtra("fromTagId", info.currentTagId);
						// The title text set in initView is passed as the name of the source page.
						intent.putExtra("fromPageName", tv_title.getText().toString());
						startActivity(intent);
					}
				 
			}
		});

		iv_left.setOnClickListener(new View.OnClickListener() {
		  
 				@Override
 				public void onClick(View v) {
 					finish();
 				 
 				}
			});
 
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("贷款搜索");
 		lv_tuijian = (ListView) findViewById(R.id.lv_tuijian);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setVisibility(View.VISIBLE);
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
		//设置布局管理器
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        /** 实现横向滚动RecyclerView */
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
         mRecyclerView.setLayoutManager(mLayoutManager);
		//设置适配器
        mAdapter = new SearchTagAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
         
	}
 
	private void addAction() {
				adapter = new TuiJianAdapter(SearchActivity.this);
				adapter.setMode(1);
				lv_tuijian.setAdapter(adapter);
				// The height helper runs once here on the empty adapter and again after each new
				// set of items.
				ListViewHelper.setListViewHeight(lv_tuijian);
 	}
 	
    /**
     * Public and keyed by tag id, so any caller holding this activity can switch the product list
     * to another tag.
     */
    public void loadData(int tagId){
    	 HttpClient.get("https://api.loanapp.example/api/loan/list").tag(SearchActivity.this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
    			 .addParam("tagId",tagId+"").execute(new NetworkCallback<String>(SearchActivity.this, String.class, "加载中...") {
					@Override
					public void onCacheResponse(boolean isFromCache, String result, Request request,Response response) {	
				 		if(result!=null){
				 			try {
								JSONObject obj=new JSONObject(result);
 								int statusCode = obj.getInt("statusCode");
								if(statusCode==200){
 									JSONArray array = obj.getJSONArray("data");
									Gson gson = new Gson();
									Type listType = new TypeToken<List<TuiJian>>(){}.getType();
									List<TuiJian> listDatas = gson.fromJson(array.toString(), listType);
									// setItems replaces the list rather than appending to it, so
									// the network reply that follows overwrites the cached rows.
									adapter.setItems(listDatas);
									ListViewHelper.setListViewHeight(lv_tuijian);
 								}
							} catch (JSONException e) {
								e.printStackTrace();
							} 
				 		}
					}

					@Override
					public void onResponse(boolean isFromCache, String result, Request request,Response response) {
					  if(result!=null){
						  try {
								JSONObject obj=new JSONObject(result);
 								int statusCode = obj.getInt("statusCode");
								if(statusCode==200){
 									JSONArray array = obj.getJSONArray("data");
									Gson gson = new Gson();
									Type listType = new TypeToken<List<TuiJian>>(){}.getType();
									List<TuiJian> listDatas = gson.fromJson(array.toString(), listType);
									adapter.setItems(listDatas);
									ListViewHelper.setListViewHeight(lv_tuijian);
 								}
							} catch (JSONException e) {
								e.printStackTrace();
							} 
					  }
					}
				});
    }
	    
 	   
    //加载标签
	private void loadTags() {
 		 HttpClient.get("https://api.loanapp.example/api/dictionary/tag").tag(SearchActivity.this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
				 .execute(new NetworkCallback<String>(SearchActivity.this, String.class, null) {
  					@Override
					public void onCacheResponse(boolean isFromCache,String result, Request request,
							Response response) {
							try {
								if(result!=null){
								JSONObject obj = new JSONObject(result);
 								int statusCode = obj.getInt("statusCode");
 								if(statusCode==200){
									Gson gson = new Gson();
  								}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								}
					}
                   
					@Override
					public void onResponse(boolean isFromCache,String result, Request request,
							Response response) {
						if (result != null) {
							try {
 								JSONObject obj = new JSONObject(result);
 								int statusCode = obj.getInt("statusCode");
 
									if (statusCode == 200) {
 										Gson gson = new Gson();
										Type listType = new TypeToken<List<SearchTag>>() {
										}.getType();
										List<SearchTag> listTags = gson.fromJson(
												obj.getJSONArray("data").toString(),
												listType);
										// A missing or empty tag list leaves the strip empty and
										// requests no products.
										if (listTags != null
												&& listTags.size() != 0) {
 											if(passedTag!=null){
 												// Only the first tag with the passed id is marked.
 												// If none matches, no tag is shown as selected, but
 												// products for the passed id are still requested.
 												for (SearchTag tag : listTags) {
 												    if(passedTag.id==tag.id){
 														tag.isSelect=true;
 														break;
 												    }
 												} 
 												mAdapter.setTags(listTags);
 												loadData(passedTag.id);	//加载列表数据
 											}else{
 	 											// Without a passed tag, the first tag becomes the
 	 											// selection: tags with ids 5, 8 and 9 select 5 and
 	 											// load the products for 5.
 	 											SearchTag tag = listTags.get(0);
 	 											tag.isSelect=true;
 	 											mAdapter.setTags(listTags);
 	 											loadData(tag.id);	 
 	 											
 											}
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
