/*
 * Shows the user's messages as a paged pull-to-refresh list of ten rows per page, and opens a
 * tapped message in a web view. Opening the screen clears the unread count and asks the home
 * screen to redraw its badge. Each page request first delivers any cached copy and then the
 * network reply. Both append to the one list the adapter shares, and the page counter decides
 * whether a reply replaces that list or extends it.
 */
package com.system.qmqb.activity;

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
import com.system.qmqb.adapter.ActionAdapter;
import com.system.qmqb.bean.Action;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.TitleBarHelper;
import com.system.qmqb.pull.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MyMsgActivity extends BaseActivity implements XListView.IXListViewListener{
 	ActionAdapter adapter;
	XListView lv_data;
	LinearLayout ll_nodata;
	/**
	 * Page to request next. 1 means the list is being rebuilt from scratch, and any higher value
	 * appends to it.
	 */
	int pageNo=1;
	TextView tv_loan;
	/**
	 * The adapter is given this same list object, so it is only ever changed in place and then
	 * followed by notifyDataSetChanged.
	 */
	List<Action> datas=new ArrayList<Action>();
	Handler mHandler=new Handler();
 	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg_adapter);
        TitleBarHelper titlebar=new TitleBarHelper(MyMsgActivity.this);
        titlebar.setTitle("我的消息",null); 
        // The home screen is reached through its static instance, which is null when that screen
        // is not alive; the unread count is reset only in that case.
        if(HomeNewActivity.homeActivity!=null){//取消红点
			GloData.setNum(0);//取消红点
			HomeNewActivity.homeActivity.updataUnread();
 		}
        initView();
        addAction();
        initListener();
        loadData();
	} 
	private void initListener() {
		lv_data.setXListViewListener(this);
 		lv_data.setPullLoadEnable(true);
		lv_data.setPullRefreshEnable(true);
 		lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is not an adapter row in this list, so it is ignored and every other
				// position is shifted down by one: tapping position 3 opens adapter item 2.
				if(position!=0){
					Action info = (Action) adapter.getItem(position-1);
					if(info!=null){
 							Intent intent=new Intent(MyMsgActivity.this,WebViewActivity.class);
							intent.putExtra("name", info.title);
				        	intent.putExtra("url",info.url);
				        	intent.putExtra("id",info.id);
				        	startActivity(intent);
					}
				}
}});
		tv_loan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyMsgActivity.this,LoanActivity.class);
				startActivity(intent);
			}
		});
 }

	private void initView() {
		lv_data=(XListView) findViewById(R.id.lv_data);
 		ll_nodata=(LinearLayout) findViewById(R.id.ll_nodata);
		tv_loan=(TextView) findViewById(R.id.tv_loan);
 	}
	
	private void addAction() {
		adapter=new ActionAdapter(MyMsgActivity.this, datas);
		lv_data.setAdapter(adapter);
 	}
 
	private void loadData() {
		HttpClient.get("https://api.loanapp.example/api/messageRecord/list").tag(MyMsgActivity.this)
		.addParam("pageNo", pageNo+"").addParam("pageSize", "10")
		.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
		.execute(new NetworkCallback<String>(MyMsgActivity.this,String.class, null) {
			@Override
			public void onCacheResponse(boolean isFromCache,String result, Request request,Response response) {
 				if(result!=null){
					 try {
						JSONObject obj = new JSONObject(result);
 						int statusCode = obj.getInt("statusCode");
						 // Cached rows are shown only for the first page. The network reply that
						 // follows finds the list non-empty, clears it and puts in the fresh rows.
						 if(statusCode==200&&pageNo==1){
								Gson gson = new Gson();
 								Type listType = new TypeToken<List<Action>>(){}.getType();
								List<Action> listDatas = gson.fromJson(
										obj.getJSONArray("data").toString(), listType);
								datas.addAll(listDatas);
 								adapter.notifyDataSetChanged();
							}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				  
				}
			}
 
			@Override
			public void onResponse(boolean isFromCache,String result, Request request,Response response) {
				// Both pull indicators are stopped before any check, so a null or unparsable reply
				// still ends the spinner.
				lv_data.stopLoadMore();
				lv_data.stopRefresh();
 				if(result!=null){
						try {
							JSONObject obj = new JSONObject(result);
							int statusCode = obj.getInt("statusCode");
 							if(statusCode==200){
								// A first-page reply replaces whatever is there, such as rows from
								// the cache, while later pages keep the list and append to it.
								if(pageNo==1&&datas.size()>0){
									datas.clear();
 								}
								Gson gson = new Gson();
								Type listType = new TypeToken<List<Action>>(){}.getType();
								List<Action> listDatas = gson.fromJson(
										obj.getJSONArray("data").toString(), listType);
								// An empty first page means there are no messages at all, so the
								// whole list is hidden. An empty later page only tells the user
								// there is nothing more.
								if(listDatas==null||listDatas.size()==0){
									if(pageNo==1){
										lv_data.setVisibility(View.GONE);
										ll_nodata.setVisibility(View.VISIBLE);
									}else{
										ToastShow("暂无更多数据");
									}
								}else{
									datas.addAll(listDatas);
 									adapter.notifyDataSetChanged();
 									lv_data.setVisibility(View.VISIBLE);
 									ll_nodata.setVisibility(View.GONE);
								}
  							} 
						} catch (JSONException e) {
							e.printStackTrace();
 					}
				  }
 	}});
	}

	@Override
	public void onLoadMore() {
		// The counter moves before the request so that loadData asks for the next page, for
		// example going from page 2 to page 3.
		pageNo++;
		loadData();
	}

	@Override
	public void onRefresh() {
		pageNo=1;
		// The adapter keeps this list, so it is emptied in place for the fresh page.
		datas.clear();
		adapter.notifyDataSetChanged();
		loadData();
	}
 }
