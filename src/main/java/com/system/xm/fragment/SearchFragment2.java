/*
 * Loan search screen with a sideways tag strip above a loan list. Creating the view binds widgets,
 * attaches a RecommendAdapter in mode 1, then loads the tag dictionary. When tags arrive from the
 * network, the first is marked selected and its loans are fetched by loadLoans, which fills the
 * list and resizes the ListView. Both requests use FIRST_CACHE_THEN_REQUEST. Tapping a loan opens
 * its detail screen, or the login screen when no customer is set.
 */
package com.system.xm.fragment;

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
import com.system.xm.activity.DetailActivity;
import com.system.xm.activity.LoginActivity;
import com.system.xm.adapter.RecommendAdapter;
import com.system.xm.adapter.ThumbnailAdapter;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.HttpRequest;
import com.system.xm.model.AppState;
import com.system.xm.model.Filter;
import com.system.xm.model.RecommendItem;
import com.system.qmqb.util.ListViewHelper;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment2 extends Fragment {

    /**
     * Set in onCreateView to the latest fragment with a view. loadLoans is public and accepts any
     * tag id.
     */
    public static SearchFragment2 instance;
    View rootView;

    TextView titleText;

    ListView listView;
    RecommendAdapter loanAdapter;

    RecyclerView horizontalList;
    ThumbnailAdapter tagAdapter;

    private void bindViews(View root){
        titleText=(TextView)root.findViewById(R.id.tv_title);
        // The title also goes to the detail screen as fromPageName.
        titleText.setText("贷款搜索");

        listView=(ListView)root.findViewById(R.id.lv_tuijian);

        horizontalList = (RecyclerView) root.findViewById(R.id.id_recyclerview_horizontal);
        // A horizontal LinearLayoutManager makes the tag RecyclerView scroll sideways.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalList.setLayoutManager(linearLayoutManager);

        tagAdapter=new ThumbnailAdapter(getActivity());
        horizontalList.setAdapter(tagAdapter);

    }


    /**
     * Checks for a customer at tap time, so a user who logs in later reaches the detail screen
     * without rebuilding the list.
     */
    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(AppState.getCustomer()==null){
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else {

                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    // The item is looked up by list position in loanAdapter. Its category and tag
                    // ids are forwarded as fromCategoryId and fromTagId.
                    RecommendItem item = (RecommendItem) loanAdapter.getItem(position);
                    intent.putExtra("id", item.id);
                    intent.putExtra("fromCategoryId", item.currentCategoryId);
                    intent.putExtra("fromTagId", item.currentTagId);
                    intent.putExtra("fromPageName", titleText.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Tags come from the dictionary endpoint, tagged with this fragment.
     */
    private void loadTags(){
        HttpRequest requestBuilder= HttpClient.get("https://api.app.example/api/dictionary/tag").tag(this);
        requestBuilder.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        requestBuilder.execute(new ProgressCallback<String>(getActivity(),String.class,null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {

                // A null body is ignored, leaving the strip unchanged.
                if(s==null)
                    return;

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    if (code == 200) {
                        JSONArray array = jsonObject.getJSONArray("data");

                        TypeToken<List<Filter>> typeToken=new TypeToken<List<Filter>>(){};
                        List<Filter> filters=gson.fromJson(array.toString(),typeToken.getType());


                        // Select the first tag and load its loans
                        if(filters!=null&&filters.size()!=0) {
                            // Only the first tag is marked and loaded, and the flag is set before
                            // the list is handed to the adapter. A null or empty list leaves both
                            // the strip and the loan list unchanged.
                            Filter filter=filters.get(0);
                            filter.selected=true;

                            tagAdapter.setItems(filters);

                            loadLoans(filter.id);
                        }

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            // The cached tag reply is parsed only for its status and never applied. Only the
            // network reply fills the strip and triggers loadLoans.
            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {

                try {
                    if (s == null) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("statusCode");

                    if (code == 200) {
                        Gson gson = new Gson();
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Starts with an empty adapter in mode 1. The list height is computed here and again after
     * every data change.
     */
    private void initList() {
        loanAdapter = new RecommendAdapter(getActivity());
        loanAdapter.setMode(1);

        listView.setAdapter(loanAdapter);

        ListViewHelper.setListViewHeight(listView);
    }


    /**
     * Sends the tag id as the string parameter "tagId" and shows a loading message while the
     * request runs.
     */
    public void loadLoans(int tagId){
        HttpRequest requestBuilder= HttpClient.get("https://api.app.example/api/loan/list").tag(this);
        requestBuilder.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        requestBuilder.addParam("tagId",""+tagId);

        requestBuilder.execute(new ProgressCallback<String>(getActivity(),String.class,"加载中...") {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {



                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("statusCode");


                        if (code == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            Gson gson = new Gson();

                            TypeToken<List<RecommendItem>> typeToken = new TypeToken<List<RecommendItem>>() {
                            };
                            List<RecommendItem> data = gson.fromJson(jsonArray.toString(), typeToken.getType());

                            // Replaces the list contents, then recomputes the height for the new
                            // row count.
                            loanAdapter.setItems(data);

                            ListViewHelper.setListViewHeight(listView);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }

            // The cached copy is applied the same way, so one call can fill the list twice: first
            // from cache, then from the network reply.
            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("statusCode");


                        if (code == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            Gson gson = new Gson();

                            TypeToken<List<RecommendItem>> typeToken = new TypeToken<List<RecommendItem>>() {
                            };
                            List<RecommendItem> data = gson.fromJson(jsonArray.toString(), typeToken.getType());

                            loanAdapter.setItems(data);

                            ListViewHelper.setListViewHeight(listView);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }

            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once and reused; the existing parent is detached below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
        } else {
            // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        instance = this;

        bindViews(rootView);
        initList();
        // Runs after initList because its callback ends in loadLoans, which uses loanAdapter and
        // listView.
        loadTags();

        setItemClickListener();

        return rootView;
    }


}
