/*
 * Builds the home screen: it inflates or reuses the layout, binds two list views to adapters,
 * wires a banner carousel and four tap areas, and starts three GET requests whose JSON bodies fill
 * the banner, the recommended list and the hot list. Each list loader handles both a cached body
 * and a network body in the same way, and each replaces the adapter's items and then recomputes
 * the list height. The network reply for the recommended list stores a category id that enables
 * change(). change() then requests a random page for that category, and pageNo advances after
 * every reply or error. Taps on list items and banners open detail or web pages only when a
 * customer is present in GloData; otherwise they open the login screen.
 */
package com.system.qmqb.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.activity.ActionActivity;
import com.system.qmqb.activity.CreditActivity;
import com.system.qmqb.activity.DetailActivity;
import com.system.qmqb.activity.LoanActivity;
import com.system.qmqb.activity.LoginActivity;
import com.system.qmqb.activity.WebViewActivity;
import com.system.qmqb.adapter.HotAdapter;
import com.system.qmqb.adapter.TuiJianAdapter;
import com.system.qmqb.bean.BannerList;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.bean.TuiJian;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.HttpRequest;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.BannerImageLoader;
import com.system.qmqb.util.ListViewHelper;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.Transformer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view kept across view recreation so later onCreateView calls reuse it instead of
     * inflating again.
     */
    View myView;

    /**
     * Both lists sit inside the ScrollView, and their heights are reset through
     * ListViewHelper.setListViewHeight after each data load.
     */
    ListView lv_tuijian,lv_hot;

    TuiJianAdapter tuijianAdapter;

    HotAdapter hotAdapter;

    Banner banner;

    /**
     * Rebuilt in setBanner from the banner items, in the same order as banners.
     */
    List<String> images = new ArrayList<String>();  //网络图片地址

    LinearLayout ll_loan,ll_action,ll_xyk,ll_change;
    ScrollView sv;
    /**
     * Zero means no category is known yet; only the network reply in loadData sets it, and
     * change() does nothing while it is zero.
     */
    int categoryId = 0;
    /**
     * Replaced in setBanner; banner clicks read from it at index position - 1.
     */
    List<BannerList> banners = new ArrayList<BannerList>();

    /**
     * Sent as pageNo by change() and raised by one after each reply or error, so successive taps
     * ask for pages 2, 3, 4 and so on.
     */
    int pageNo = 2;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Runs the setup steps in order on every call: view lookups, banner request, adapters,
     * listeners, then the two list requests.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if(myView==null){
            myView = inflater.inflate(R.layout.fragment_home, container, false);
        }else {
            // A reused view may still be attached to the previous container; a View can have only
            // one parent, so it is removed before being returned again.
            ViewParent parent = myView.getParent();
            if (parent instanceof ViewGroup) {
                ( (ViewGroup) parent).removeView(myView);
            }
        }

        // Must run first because every later step reads the fields it assigns.
        init(myView);

        loadBanner();

        addAction();

        initListener();

        loadData();

        loadXyk();

        return myView;
    }

    /**
     * Fills the recommended list from the loan index endpoint, using the cached body first and
     * then the network body.
     */
    private void loadData() {
        HttpRequest httpRequest	= HttpClient.get("https://api.lending.example/api/general/index/loan").tag(this);

        httpRequest.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        httpRequest.execute(new NetworkCallback<String>(getActivity(), String.class,null) {
            @Override
            public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
                if(t!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        // Checks the statusCode field inside the JSON body, not the HTTP status;
                        // any other code leaves the list unchanged without notice.
                        if(jsonObject.getInt("statusCode")==200){
                            JSONArray array = jsonObject.getJSONArray("data");
                            // Only the first element of data is read. For a body such as
                            // {"statusCode":200,"data":[{"id":5,"dataList":[...]}]}, the list
                            // comes from dataList. Only the network path also takes 5 as
                            // categoryId.
                            JSONObject obj = (JSONObject) array.get(0);
                            array = obj.getJSONArray("dataList");

                            Gson gson = new Gson();
                            // A TypeToken is needed because the generic List<TuiJian> type is
                            // erased at runtime and Gson would otherwise not know the element
                            // class.
                            Type type = new TypeToken<List<TuiJian>>(){}.getType();
                            List<TuiJian> list = gson.fromJson(array.toString(), type);

                            tuijianAdapter.setItems(list);

                            // Recomputes the list height after new items arrive so the whole list
                            // shows inside the ScrollView.
                            ListViewHelper.setListViewHeight(lv_tuijian);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {

                if(s!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if(jsonObject.getInt("statusCode")==200){
                            JSONArray array = jsonObject.getJSONArray("data");
                            JSONObject obj = (JSONObject) array.get(0);

                            // This is the only place categoryId is set, so the change button has
                            // no effect until a network reply succeeds.
                            categoryId = obj.getInt("id");

                            array = obj.getJSONArray("dataList");

                            Gson gson = new Gson();
                            Type type = new TypeToken<List<TuiJian>>(){}.getType();
                            List<TuiJian> list = gson.fromJson(array.toString(), type);

                            tuijianAdapter.setItems(list);

                            ListViewHelper.setListViewHeight(lv_tuijian);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Same parsing as loadData, but for the credit card index; it fills the hot list and records
     * no category id.
     */
    private void loadXyk() {
        HttpRequest httpRequest	= HttpClient.get("https://api.lending.example/api/general/index/creditCard").tag(this);

        httpRequest.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        httpRequest.execute(new NetworkCallback<String>(getActivity(), String.class,null) {

            @Override
            public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
                if(t!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if(jsonObject.getInt("statusCode")==200){
                            JSONArray array = jsonObject.getJSONArray("data");
                            JSONObject obj = (JSONObject) array.get(0);
                            array = obj.getJSONArray("dataList");

                            Gson gson = new Gson();
                            Type type = new TypeToken<List<TuiJian>>(){}.getType();
                            List<TuiJian> list = gson.fromJson(array.toString(), type);
                            hotAdapter.setItems(list);
                            ListViewHelper.setListViewHeight(lv_hot);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {

                if(s!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if(jsonObject.getInt("statusCode")==200){
                            JSONArray array = jsonObject.getJSONArray("data");
                            JSONObject obj = (JSONObject) array.get(0);
                            array = obj.getJSONArray("dataList");

                            Gson gson = new Gson();
                            Type type = new TypeToken<List<TuiJian>>(){}.getType();
                            List<TuiJian> list = gson.fromJson(array.toString(), type);
                            hotAdapter.setItems(list);
                            ListViewHelper.setListViewHeight(lv_hot);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Loads banner items; the cached body is ignored, so the carousel is filled only from a
     * network reply.
     */
    private void loadBanner() {
        HttpRequest httpRequest	= HttpClient.get("https://api.lending.example/api/banner/list").tag(this);

        httpRequest.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        httpRequest.execute(new NetworkCallback<String>(getActivity(), String.class,null) {
            @Override
            public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {

            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                if(s!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if(jsonObject.getInt("statusCode")==200){
                            // Here data is the banner array itself rather than a wrapper object
                            // holding a dataList.
                            JSONArray array = jsonObject.getJSONArray("data");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<BannerList>>(){}.getType();
                            List<BannerList> list = gson.fromJson(array.toString(), type);

                            setBanner(list);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Looks up views in the given root; the ids must exist in the fragment_home layout or later
     * calls will fail.
     */
    private void init(View view) {
        banner = view.findViewById(R.id.banner);
        lv_tuijian = view.findViewById(R.id.lv_tuijian);
        lv_hot = view.findViewById(R.id.lv_hot);
        ll_loan = view.findViewById(R.id.ll_loan);
        ll_action = view.findViewById(R.id.ll_action);
        ll_xyk = view.findViewById(R.id.ll_xyk);
        sv = view.findViewById(R.id.sv);
        ll_change = view.findViewById(R.id.ll_change);
    }

    private void initListener() {
        // Focusing the banner and scrolling to (0,0) makes the page open at the top instead of at
        // a focused list.
        banner.setFocusable(true);
        banner.setFocusableInTouchMode(true);
        banner.requestFocus();

        ll_loan.setOnClickListener(this);
        ll_action.setOnClickListener(this);
        ll_xyk.setOnClickListener(this);
        ll_change.setOnClickListener(this);

        sv.smoothScrollTo(0,0);

        lv_tuijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null customer sends the user to login and the tapped item is not opened.
                if(GloData.getCustomerDTO()==null){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else {

                    Intent in = new Intent(getActivity(), DetailActivity.class);
                    // getItem returns the adapter's element, cast to TuiJian; flag is passed as a
                    // string through string concatenation.
                    TuiJian tuiJian = (TuiJian) tuijianAdapter.getItem(position);
                    in.putExtra("id", tuiJian.id);
                    in.putExtra("flag", tuiJian.flag+"");
                    in.putExtra("fromCategoryId",tuiJian.currentCategoryId);
                    in.putExtra("fromTagId",tuiJian.currentTagId);
                    in.putExtra("fromPageName","首页");
                    startActivity(in);
                }
            }
        });
        lv_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(GloData.getCustomerDTO()==null){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else {
                    // Unlike the recommended list, hot items open WebViewActivity and also pass
                    // the item's name and url.
                    Intent in = new Intent(getActivity(), WebViewActivity.class);
                    TuiJian tuiJian = (TuiJian) hotAdapter.getItem(position);
                    in.putExtra("name", tuiJian.name);
                    in.putExtra("url", tuiJian.url);
                    in.putExtra("id", tuiJian.id);
                    in.putExtra("flag", tuiJian.flag+"");
                    in.putExtra("fromCategoryId",tuiJian.currentCategoryId);
                    in.putExtra("fromTagId",tuiJian.currentTagId);
                    in.putExtra("fromPageName","首页");
                    startActivity(in);
                }
            }
        });

        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                if(GloData.getCustomerDTO()==null){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else {
                    Log.v("position",position+"==================");
                    // banner positions start at 1
                    BannerList bannerList = banners.get(position-1);
                    Intent in = new Intent(getActivity(), WebViewActivity.class);
                    // The page title passed is a fixed literal, not a value from the banner item.
                    in.putExtra("name", "活动");
                    in.putExtra("url", bannerList.url);
                    in.putExtra("id", bannerList.dataId);
                    startActivity(in);
                }
            }
        });
    }

    /**
     * Creates the adapters before the list requests are sent; the callbacks only call setItems on
     * them and never create them.
     */
    private void addAction() {
        tuijianAdapter = new TuiJianAdapter(getActivity());
        lv_tuijian.setAdapter(tuijianAdapter);
        hotAdapter = new HotAdapter(getActivity());
        lv_hot.setAdapter(hotAdapter);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; only the four tap areas registered in initListener
        // reach this method.
        switch (v.getId()){
            case R.id.ll_loan:
                Intent loan = new Intent(getActivity(), LoanActivity.class);
                startActivity(loan);
                break;
            case R.id.ll_action:
                Intent action = new Intent(getActivity(), ActionActivity.class);
                startActivity(action);
                break;
            case R.id.ll_xyk:
                Intent xyk = new Intent(getActivity(), CreditActivity.class);
                startActivity(xyk);
                break;
            case R.id.ll_change:
                change();
                break;
        }
    }

    /**
     * Requests a random set of items for the stored category, with caching off, and replaces the
     * recommended list with it.
     */
    private void change() {
        if(categoryId!=0){
            RequestParams params = new RequestParams();
            params.put("pageNo",pageNo+"");
            // pageNo goes in through RequestParams, while categoryId is added to the request
            // afterwards with addParam.
            HttpRequest httpRequest = HttpClient.get("https://api.lending.example/api/general/indexRandom").tag(this).params(params).cacheMode(CacheMode.NO_CACHE);
            httpRequest.addParam("categoryId",categoryId+"");
            // Passes a text as the third argument where the loaders pass null.
            httpRequest.execute(new NetworkCallback<String>(getActivity(), String.class,"加载中...") {

                @Override
                public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {

                }

                @Override
                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                    super.onError(isFromCache, call, response, e);
                    // Advancing on error as well means the next tap asks for the following page
                    // instead of retrying the same one.
                    pageNo = pageNo+1;
                }

                @Override
                public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                    // Incremented before parsing, so a non-200 or unparseable body still moves to
                    // the next page.
                    pageNo = pageNo+1;
                    if(s!=null){
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if(jsonObject.getInt("statusCode")==200){
                                // The random endpoint returns the item array directly under data,
                                // not wrapped in dataList.
                                JSONArray array = jsonObject.getJSONArray("data");

                                Gson gson = new Gson();
                                Type type = new TypeToken<List<TuiJian>>(){}.getType();
                                List<TuiJian> list = gson.fromJson(array.toString(), type);

                                tuijianAdapter.setItems(list);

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

    /**
     * Stores the list for click lookup and builds the image addresses in the same order, so a
     * click position matches its banner item. The carousel is configured with autoplay every 3000
     * ms and a centred circle indicator, and start() is called only after all settings are in
     * place.
     */
    private void setBanner(List<BannerList> list) {
        banners = list;
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImageLoader(new BannerImageLoader());  // 设置Loader图片加载
        images = new ArrayList<>();
        for(BannerList bannerList:list){
            images.add(bannerList.img);
        }
        banner.setImages(images);   // 设置图片集合
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        banner.setDelayTime(3000);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.start();
    }
}
