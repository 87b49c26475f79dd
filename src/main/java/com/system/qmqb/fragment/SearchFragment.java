/*
 * Shows a loan search screen with a horizontal strip of tags above a list of loans for the
 * selected tag. onCreateView builds or reuses the view, wires the views, and requests the tag
 * list. When the network reply arrives, the first tag is marked selected and given to the tag
 * adapter, and its id is passed to loadData, which fills the loan list. Tapping a loan opens the
 * detail screen, or the login screen when GloData holds no customer. The most recently created
 * instance is exposed through a public static field.
 */
package com.system.qmqb.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.activity.DetailActivity;
import com.system.qmqb.activity.LoginActivity;
import com.system.qmqb.adapter.SearchTagAdapter;
import com.system.qmqb.adapter.TuiJianAdapter;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.bean.SearchTag;
import com.system.qmqb.bean.TuiJian;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.ListViewHelper;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    TuiJianAdapter adapter;
    ListView lv_tuijian;
    TextView tv_title;
    RecyclerView mRecyclerView;
    SearchTagAdapter mAdapter;
    View myView;
    /**
     * Reassigned on every onCreateView, so it always refers to the last instance whose view was
     * created and keeps that instance reachable until another replaces it.
     */
    public   static SearchFragment searchFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only the first time. Later calls reuse the same view and first
        // remove it from its old parent, because a View can have only one parent and Android
        // throws IllegalStateException when adding a child that still has one.
        if(myView==null){
            myView = inflater.inflate(R.layout.fragment_search, container, false);
        }else{
            ViewParent vp = myView.getParent();
            if (vp instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(myView);
            }

        }
        searchFragment=this;
        // Order matters: initView assigns the view fields that addAction and initListener use, and
        // addAction must create the loan adapter before loadTags' reply calls loadData. These
        // steps rerun even when the view is reused, so new adapters replace the old ones.
        initView(myView);
        addAction();
        loadTags();
        initListener();
        return myView;
    }

    private void addAction() {
        adapter = new TuiJianAdapter(getActivity());
        adapter.setMode(1);
        lv_tuijian.setAdapter(adapter);
        // The list height is set here for the empty adapter and set again after each reply that
        // replaces the items in loadData.
        ListViewHelper.setListViewHeight(lv_tuijian);
    }

    private void initListener() {
        lv_tuijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When no customer is stored, no item data is read or passed; the tap only opens
                // LoginActivity.
                if(GloData.getCustomerDTO() == null){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent =  new Intent(getActivity(), DetailActivity.class);
                    // Position indexes the adapter directly, since no header views are added to
                    // this list.
                    TuiJian tuiJian = (TuiJian) adapter.getItem(position);
                    intent.putExtra("id",tuiJian.id);
                    intent.putExtra("fromCategoryId",tuiJian.currentCategoryId);
                    intent.putExtra("fromTagId",tuiJian.currentTagId);
                    // The page name sent is the title text, which initView sets to a fixed string.
                    intent.putExtra("fromPageName",tv_title.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }

    private void initView(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("贷款搜索");
        lv_tuijian = (ListView) view.findViewById(R.id.lv_tuijian);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);

        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation lays the tags out in a single sideways-scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        //设置适配器
        mAdapter = new SearchTagAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }
    private void loadTags(){
        String url = "https://api.loanportal.example/api/dictionary/tag";
        // Both callbacks are overridden: onCacheResponse handles a stored reply and onResponse
        // handles the network reply.
        HttpClient.get(url).tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).execute(new NetworkCallback<String>(getActivity(),String.class,null) {

            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
                try {
                    if(result!=null){
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws JSONException when statusCode is missing. The exception is
                        // caught and printed, and nothing on screen changes.
                        int statusCode = jsonObject.getInt("statusCode");
                        if (null != jsonObject && statusCode == 200) {
                            Gson gson = new Gson();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {

                if(result!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.getInt("statusCode");
                        if (null != jsonObject && statusCode == 200) {
                            Gson gson = new Gson();
                            // The TypeToken supplies the full List<SearchTag> type to Gson, which
                            // a plain class literal cannot express because of erasure.
                            List<SearchTag> dataList = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<List<SearchTag>>() {
                            }.getType());
                            // A null or empty list leaves both the tags and the loans unchanged.
                            // With tags [A, B], A gets isSelect = true, both are shown, and
                            // loadData(A.id) fetches A's loans.
                            if(dataList!=null&&dataList.size()!=0){
                                SearchTag searchTag = dataList.get(0);
                                searchTag.isSelect = true;
                                mAdapter.setTags(dataList);
                                loadData(searchTag.id);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Public, so code holding the static instance can reload loans for another tag. The id is sent
     * as a string query value, so 7 becomes "7". The cached and network replies are handled
     * identically: a status of 200 turns "data" into List<TuiJian>, replaces the adapter items,
     * and resizes the list. Any other status leaves the current list in place.
     */
    public void loadData(int id){
        String url = "https://api.loanportal.example/api/loan/list";
        HttpClient.get(url).tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).addParam("tagId",""+id).execute(new NetworkCallback<String>(getActivity(),String.class,"加载中...") {

            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {

                if(result!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.getInt("statusCode");
                        if (null != jsonObject && statusCode == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            Gson gson = new Gson();
                            List<TuiJian> dataList = gson.fromJson(jsonArray.toString(), new TypeToken<List<TuiJian>>(){}.getType());
                            adapter.setItems(dataList);
                            ListViewHelper.setListViewHeight(lv_tuijian);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {

                if(result!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.getInt("statusCode");
                        if (null != jsonObject && statusCode == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            Gson gson = new Gson();
                            List<TuiJian> dataList = gson.fromJson(jsonArray.toString(), new TypeToken<List<TuiJian>>(){}.getType());
                            adapter.setItems(dataList);
                            ListViewHelper.setListViewHeight(lv_tuijian);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
