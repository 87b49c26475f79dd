/*
 * Builds a home screen that reuses one inflated view, sizes its banner and special image from the
 * screen width, and sends five GET requests whose callbacks fill a tips ticker, a recommended
 * list, three special slots, an image carousel and a horizontal tag row. Fields carry state
 * between callbacks: loadData stores categoryId, which change() needs before it will request a
 * shuffled page, and change() advances pageNo on each reply. setBanner stores banners so carousel
 * clicks can map a position back to an item. initView must run first because every later step
 * dereferences the views it looks up, and addAction must create tuijianAdapter before the list
 * callbacks call setItems on it. The detail clicks send the user to LoginActivity while
 * GloData.getCustomerDTO() is null and to the target screen otherwise.
 */
package com.system.qmqb.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.xmqb.MyApplication;
import com.system.qmqb.R;
import com.system.qmqb.activity.ActionActivity;
import com.system.qmqb.activity.CreditActivity;
import com.system.qmqb.activity.DetailActivity;
import com.system.qmqb.activity.HomeNewActivity;
import com.system.qmqb.activity.LoanActivity;
import com.system.qmqb.activity.LoginActivity;
import com.system.qmqb.activity.SearchActivity;
import com.system.qmqb.activity.WebViewActivity;
import com.system.qmqb.adapter.TagThumbnailAdapter;
import com.system.qmqb.adapter.TuiJianAdapter;
import com.system.qmqb.bean.BannerList;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.bean.SearchTag;
import com.system.qmqb.bean.TuiJian;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.HttpRequest;
import com.system.qmqb.util.BannerImageLoader;
import com.system.qmqb.util.ListViewHelper;
import com.system.qmqb.widget.ScrollBanner;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so a single onClick switch handles the fixed buttons registered
 * in initListener; the carousel, list rows and special slots get their own listeners.
 */
public class HomeNewFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the inflated layout across onCreateView calls so the view tree is built once and
     * reattached after that.
     */
    View myView;
    Banner banner;
    LinearLayout ll_change;
    LinearLayout ll_loan;
    LinearLayout ll_action;
    LinearLayout ll_more;
    LinearLayout ll_xyk;
    LinearLayout ll_1;
    LinearLayout ll_2;
    LinearLayout ll_3;
    ListView lv_tuijian;
    TuiJianAdapter tuijianAdapter;
    /**
     * Replaced by setBanner with the parsed list; the carousel click handler indexes into it, so
     * it must stay in the same order as the images given to the banner.
     */
    List<BannerList> banners = new ArrayList<>();
    /**
     * Page number sent by change(); it starts at 2 and goes up by one after every reply or error
     * to that request, with no reset or upper bound in this class.
     */
    int pageNo = 2;
    ImageView iv_1;
    ImageView iv_2;
    ImageView iv_3;
    TextView tv_1;
    TextView tv_2;
    TextView tv_3;
    ImageView iv_dae_img;
    EditText et_money;
    TextView tv_jie;
    ScrollBanner scrollBanner;
    /**
     * Image URLs taken from banners in the same order, rebuilt on each setBanner call.
     */
    List<String> images = new ArrayList<>();
    /**
     * Stays 0 until loadData parses the first category; change() treats 0 as "not loaded yet" and
     * sends nothing.
     */
    int categoryId = 0;
    RecyclerView mRecyclerView;
    /**
     * Adapter for the horizontal tag row; loadTags fills it with the tags from the network reply.
     */
    TagThumbnailAdapter mAdapter;
    TextView tv_title;

    public HomeNewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each call reruns all setup, listener binding and every request, even when the cached view is
     * reused, so data is fetched again whenever the fragment's view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated only on the first call; later calls detach the kept view from its
        // old parent, because Android throws IllegalStateException when a view that still has a
        // parent is added to another one.
        if (null == myView) {
            myView = inflater.inflate(R.layout.fragment_home_new, container, false);
        } else {
            ViewParent parent = myView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(myView);
            }
        }
        // Order matters: initView binds the fields, and addAction creates tuijianAdapter before
        // loadData and change() try to fill it.
        initView(myView);
        addAction();
        loadTips();
        loadData();
        loadDae();
        loadBanner();
        loadTags();
        initListener();
        return myView;
    }

    /**
     * Creates the recommended-list adapter and scales the banner and special image heights to the
     * current display width.
     */
    private void addAction() {
        tuijianAdapter = new TuiJianAdapter(getActivity());
        lv_tuijian.setAdapter(tuijianAdapter);
        //动态加载宽度
        ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();
        ViewGroup.LayoutParams daeParams = iv_dae_img.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        Log.v("width", width + "=======");
        //高度默认为宽度的0.389
        bannerParams.height = width * 280 / 720;
        // For the same 1080 px screen the special image gets 1080 * 240 / 720 = 360 px, a 1:3
        // height-to-width ratio.
        daeParams.height = width * 240 / 720;
        iv_dae_img.setLayoutParams(daeParams);
        banner.setLayoutParams(bannerParams);
    }

    /**
     * Binds one of the three special slots to its item. The login check runs when the slot is
     * tapped, not when it is bound, so a user who logs in later opens the detail screen without a
     * rebind. The extras match the ones sent by the recommended-list row click.
     */
    private void DaeSetOnClick(LinearLayout layout, final TuiJian tuijian) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GloData.getCustomerDTO() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("id", tuijian.id);
                    intent.putExtra("flag", tuijian.flag + "");
                    intent.putExtra("fromCategoryId", tuijian.currentCategoryId);
                    intent.putExtra("fromTagId", tuijian.currentTagId);
                    intent.putExtra("fromPageName", "首页");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Opens WebViewActivity with the url and dataId captured when bound, under a fixed title.
     * Unlike the slot, row and carousel clicks, it makes no login check; the flag argument is not
     * read in the body.
     */
    private void setOnClick(ImageView view, int flag, final int dataId, final String url) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("name", "大额贷款");
                intent.putExtra("url", url);
                intent.putExtra("id", dataId);
                startActivity(intent);
            }
        });
    }

    /**
     * Looks up every view from the given root and sets up the tag row, so it must run before any
     * method that touches these fields.
     */
    private void initView(View myView) {
        banner = (Banner) myView.findViewById(R.id.banner);
        lv_tuijian = (ListView) myView.findViewById(R.id.lv_tuijian);
        ll_change = (LinearLayout) myView.findViewById(R.id.ll_change);
        ll_loan = (LinearLayout) myView.findViewById(R.id.ll_loan);
        ll_action = (LinearLayout) myView.findViewById(R.id.ll_action);
        ll_more = (LinearLayout) myView.findViewById(R.id.ll_more);
        ll_xyk = (LinearLayout) myView.findViewById(R.id.ll_xyk);
        ll_1 = (LinearLayout) myView.findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) myView.findViewById(R.id.ll_2);
        ll_3 = (LinearLayout) myView.findViewById(R.id.ll_3);
        tv_1 = (TextView) myView.findViewById(R.id.tv_1);
        tv_2 = (TextView) myView.findViewById(R.id.tv_2);
        tv_3 = (TextView) myView.findViewById(R.id.tv_3);
        iv_1 = (ImageView) myView.findViewById(R.id.iv_1);
        iv_2 = (ImageView) myView.findViewById(R.id.iv_2);
        iv_3 = (ImageView) myView.findViewById(R.id.iv_3);
        et_money = (EditText) myView.findViewById(R.id.et_money);
        tv_jie = (TextView) myView.findViewById(R.id.tv_jie);
        iv_dae_img = (ImageView) myView.findViewById(R.id.iv_dae_img);
        scrollBanner = (ScrollBanner) myView.findViewById(R.id.scrollBanner);
        mRecyclerView = (RecyclerView) myView.findViewById(R.id.id_recyclerview_horizontal);
        tv_title = (TextView) myView.findViewById(R.id.tv_title);
        // Header text comes from the app_name string resource, so it follows the app's localized
        // name.
        tv_title.setText(getActivity().getResources().getString(R.string.app_name));
        // 设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation makes the tag row scroll sideways instead of stacking.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // 设置adapter
        mAdapter = new TagThumbnailAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Fetches the ticker lines with NO_CACHE, so nothing is shown until the network replies; an
     * error only falls through to the base callback.
     */
    public void loadTips() {
        String url = "https://api.loanapp.example/api/customer/successLoan";
        HttpRequest request = HttpClient.get(url)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new NetworkCallback<String>(getActivity(), String.class, null) {
            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                super.onError(isFromCache, call, response, e);
            }

            @Override
            public void onResponse(boolean isFromCache, final String result, Request request, Response response) {
                try {
                    if (result != null) {
                        JSONObject jsonObject1 = new JSONObject(result);
                        String statusCode = jsonObject1.getString("statusCode");
                        // The status is read as text and compared to "200" here, whereas loadData,
                        // loadBanner, change and loadTags read it with getInt.
                        if (statusCode.equals("200")) {
                            JSONArray dataListJson = jsonObject1.getJSONArray("data");
                            if (dataListJson != null) {
                                List<String> tips = new ArrayList<>();
                                for (int i = 0; i < dataListJson.length(); i++) {
                                    tips.add(dataListJson.getString(i));
                                }
                                // An empty data array hides the ticker; any line at all restarts
                                // it through startScroll.
                                if (tips == null || tips.size() == 0) {
                                    scrollBanner.setVisibility(View.GONE);
                                } else {
                                    startScroll(tips);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body or missing key is only logged, leaving the ticker in
                    // whatever state it was before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
            }
        });
    }

    /**
     * Visibility is set back to VISIBLE first because an earlier empty reply may have set the
     * ticker to GONE.
     */
    public void startScroll(List<String> list) {
        scrollBanner.setVisibility(View.VISIBLE);
        scrollBanner.setList(list);
        scrollBanner.start();
    }

    /**
     * Fills the recommended list. With FIRST_CACHE_THEN_REQUEST both onCacheResponse and
     * onResponse run the same parsing, so the cached copy can show first and the network copy then
     * refills the adapter.
     */
    private void loadData() {
        String url = "https://api.loanapp.example/api/general/index/loan";
        HttpRequest request = HttpClient.get(url)
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new NetworkCallback<String>(getActivity(), String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, final String result, Request request, Response response) {
                try {
                    if (result != null) {
                        JSONObject jsonObject1 = new JSONObject(result);
                        // Only the first element of the data array is used; an empty array makes
                        // get(0) throw JSONException, which the catch below logs, leaving the list
                        // and categoryId unchanged.
                        if (jsonObject1.getInt("statusCode") == 200) {
                            JSONObject jsonObject = (JSONObject) jsonObject1.getJSONArray("data").get(0);
                            // The category id saved here is what change() later sends to get
                            // another page in the same category.
                            categoryId = jsonObject.getInt("id");
                            JSONArray dataListJson = jsonObject.getJSONArray("dataList");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<TuiJian>>() {
                            }.getType();
                            List<TuiJian> dataList = gson.fromJson(dataListJson.toString(), listType);
                            tuijianAdapter.setItems(dataList);
                            // Runs after setItems so the helper works on the newly set items.
                            ListViewHelper.setListViewHeight(lv_tuijian);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Same parsing as onResponse; keep the two blocks in step when the reply format
            // changes.
            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
                if (result != null) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        if (jsonObject1.getInt("statusCode") == 200) {
                            JSONObject jsonObject = (JSONObject) jsonObject1.getJSONArray("data").get(0);
                            categoryId = jsonObject.getInt("id");
                            JSONArray dataListJson = jsonObject.getJSONArray("dataList");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<TuiJian>>() {
                            }.getType();
                            List<TuiJian> dataList = gson.fromJson(dataListJson.toString(), listType);
                            tuijianAdapter.setItems(dataList);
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
     * Loads the carousel; onCacheResponse is empty, so the carousel is filled only by the network
     * reply even though the cache mode allows a cached one.
     */
    private void loadBanner() {
        String url = "https://api.loanapp.example/api/banner/list";
        HttpRequest request = HttpClient.get(url)
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new NetworkCallback<String>(getActivity(), String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, final String result, Request request, Response response) {
                try {
                    if (result != null) {
                        JSONObject jsonObject1 = new JSONObject(result);
                        if (jsonObject1.getInt("statusCode") == 200) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<BannerList>>() {
                            }.getType();
                            List<BannerList> dataList = gson.fromJson(jsonObject1.getJSONArray("data").toString(), listType);
                            // setBanner both stores the list for click lookups and restarts the
                            // carousel with the new images.
                            setBanner(dataList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
            }
        });
    }

    /**
     * Called from the change button. For example, the first tap sends pageNo=2 with the saved
     * categoryId; the reply or error then makes pageNo 3, so the next tap asks for page 3.
     */
    private void change() {
        if (categoryId != 0) {
            RequestParams newParams = new RequestParams();
            // pageNo is passed through RequestParams while categoryId is added with addParam on
            // the built request; both are sent as strings.
            newParams.put("pageNo", pageNo + "");

            HttpRequest request = HttpClient.get("https://api.loanapp.example/api/general/indexRandom")
                    .tag(this)
                    .params(newParams)
                    .cacheMode(CacheMode.NO_CACHE)
                    .addParam("categoryId", categoryId + "");
            // This is the only request here that passes a non-null text as the callback's third
            // argument; the others pass null.
            request.execute(new NetworkCallback<String>(getActivity(), String.class, "加载中...") {
                @Override
                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                    super.onError(isFromCache, call, response, e);
                    // An error also advances the page, so the next tap asks for the following page
                    // rather than retrying the failed one.
                    pageNo += 1;
                }

                @Override
                public void onResponse(boolean isFromCache, final String result, Request request, Response response) {
                    // The page advances before parsing, so a non-200 status or a bad body still
                    // moves it forward.
                    pageNo += 1;
                    try {
                        if (result != null) {
                            JSONObject jsonObject1 = new JSONObject(result);
                            if (jsonObject1.getInt("statusCode") == 200) {

                                JSONArray dataListJson = jsonObject1.getJSONArray("data");
                                if (dataListJson != null) {
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<List<TuiJian>>() {
                                    }.getType();
                                    List<TuiJian> dataList = gson.fromJson(dataListJson.toString(), listType);
                                    // Hands the new page to the same adapter that loadData fills,
                                    // then lets the height helper run on the new items.
                                    tuijianAdapter.setItems(dataList);
                                    ListViewHelper.setListViewHeight(lv_tuijian);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
                }
            });
        }
    }

    /**
     * Loads the tag row; only the network reply fills the adapter.
     */
    private void loadTags() {
        String url = "https://api.loanapp.example/api/dictionary/tag";
        HttpRequest request = HttpClient.get(url)
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new NetworkCallback<String>(getActivity(), String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, final String result, Request request, Response response) {
                try {
                    if (result != null) {
                        JSONObject jsonObject1 = new JSONObject(result);
                        if (jsonObject1.getInt("statusCode") == 200) {
                            JSONArray dataListJson = jsonObject1.getJSONArray("data");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<SearchTag>>() {
                            }.getType();
                            List<SearchTag> dataList = gson.fromJson(dataListJson.toString(), listType);
                            // A null or empty list leaves the adapter untouched, so the row keeps
                            // whatever tags it had before.
                            if (dataList != null && dataList.size() != 0) {
                                // The first tag is marked selected before it is handed over, so
                                // the row starts with one tag chosen.
                                dataList.get(0).isSelect = true;
                                mAdapter.setTags(dataList);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The cached body is parsed only for its status; no tags are set from it, so the row
            // fills only from the network reply.
            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
                try {
                    if (result != null) {
                        JSONObject jsonObject1 = new JSONObject(result);
                        if (jsonObject1.getInt("statusCode") == 200) {
                            new Gson();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Configures and starts the carousel. With an empty list, images stays empty and the banner is
     * started with no pictures.
     */
    private void setBanner(List<BannerList> bannerLists) {
        // Keeps the same list object whose order the images follow, so a click position can be
        // mapped back to its BannerList entry.
        banners = bannerLists;
        //内置样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //图片加载器
        banner.setImageLoader(new BannerImageLoader());
        // A fresh list is built on each call so images from an earlier reply are not carried over.
        images = new ArrayList<>();
        for (BannerList bannerList : bannerLists) {
            images.add(bannerList.img);
        }
        banner.setImages(images);
        //动画方式
        banner.setBannerAnimation(Transformer.Default);
        //轮播
        banner.isAutoPlay(true);
        //时间间隔
        banner.setDelayTime(3000);
        //轮播圆
        banner.setIndicatorGravity(BannerConfig.CENTER);
        //开始轮播
        banner.start();
    }

    /**
     * Registers this fragment for the fixed buttons and adds separate listeners for the carousel
     * and the recommended list; the buttons' actions are chosen in onClick.
     */
    private void initListener() {
        ll_change.setOnClickListener(this);
        ll_loan.setOnClickListener(this);
        ll_action.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        ll_xyk.setOnClickListener(this);
        tv_jie.setOnClickListener(this);
        // Logged-out users are sent to LoginActivity; logged-in users open the tapped banner's url
        // in WebViewActivity with a fixed title.
        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                if (GloData.getCustomerDTO() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The reported position is treated as one-based: position 1 reads
                    // banners.get(0), the first image set in setBanner.
                    BannerList data = banners.get(position - 1);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("name", "活动");
                    intent.putExtra("url", data.url);
                    intent.putExtra("id", data.dataId);
                    startActivity(intent);
                }
            }
        });
        // Checks login first; logged-in users open DetailActivity with the same extras the special
        // slots send.
        lv_tuijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (GloData.getCustomerDTO() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    // No header views are added to the list in this class, so the row position
                    // indexes the adapter directly.
                    TuiJian tuiJian = (TuiJian) tuijianAdapter.getItem(position);
                    intent.putExtra("id", tuiJian.id);
                    intent.putExtra("flag", tuiJian.flag + "");
                    intent.putExtra("fromCategoryId", tuiJian.currentCategoryId);
                    intent.putExtra("fromTagId", tuiJian.currentTagId);
                    intent.putExtra("fromPageName", "首页");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fetches the special block with NO_CACHE: the first data element supplies the large image,
     * its click target and up to three slot items.
     */
    public void loadDae() {
        String url = "https://api.loanapp.example/api/general/index/specialLoan";
        HttpRequest request = HttpClient.get(url)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new NetworkCallback<String>(getActivity(), String.class, null) {
            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                super.onError(isFromCache, call, response, e);
            }

            @Override
            public void onResponse(boolean isFromCache, final String result, Request request, Response response) {
                try {
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        // Like loadTips, the status is compared as text here.
                        if (jsonObject.getString("statusCode").equals("200")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Both the bannerDTO and the slot list come from this first element; a
                            // missing key throws JSONException and is only logged, so the image
                            // and slots may be left partly filled.
                            JSONObject special = jsonArray.getJSONObject(0);
                            JSONObject bannerJson = special.getJSONObject("bannerDTO");
                            String img = bannerJson.getString("img");
                            final int flag = bannerJson.getInt("flag");
                            final int dataId = bannerJson.getInt("dataId");
                            final String url = bannerJson.getString("url");
                            MyApplication.imageLoader.displayImage(img, iv_dae_img);
                            // flag, dataId and url are read once here and captured by the click
                            // listener, so a later reply rebinds the image with new values.
                            setOnClick(iv_dae_img, flag, dataId, url);

                            JSONArray loans = jsonArray.getJSONObject(0).getJSONArray("dataList");
                            if (loans != null) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<TuiJian>>() {
                                }.getType();
                                List<TuiJian> dataList = gson.fromJson(loans.toString(), listType);
                                // Items past the third are ignored. A slot is made visible only
                                // when the list reaches its index; with two items, ll_1 and ll_2
                                // are shown and ll_3 keeps whatever visibility it already had.
                                int len = dataList.size();
                                for (int i = 0; i < len; i++) {
                                    // Each slot gets its own image, name and click binding from
                                    // the item at the same index.
                                    if (i == 0) {
                                        ll_1.setVisibility(View.VISIBLE);
                                        MyApplication.imageLoader.displayImage(dataList.get(i).img, iv_1);
                                        tv_1.setText(dataList.get(i).name);
                                        DaeSetOnClick(ll_1, dataList.get(i));
                                    } else if (i == 1) {
                                        ll_2.setVisibility(View.VISIBLE);
                                        MyApplication.imageLoader.displayImage(dataList.get(i).img, iv_2);
                                        tv_2.setText(dataList.get(i).name);
                                        DaeSetOnClick(ll_2, dataList.get(i));
                                    } else if (i == 2) {
                                        ll_3.setVisibility(View.VISIBLE);
                                        MyApplication.imageLoader.displayImage(dataList.get(i).img, iv_3);
                                        tv_3.setText(dataList.get(i).name);
                                        DaeSetOnClick(ll_3, dataList.get(i));
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
            }
        });
    }

    /**
     * Dispatches by view id; ids not listed fall through to the default branch and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_loan:
                Intent intentLoan = new Intent(getActivity(), LoanActivity.class);
                startActivity(intentLoan);
                break;
            case R.id.ll_change:
                // Nothing is requested until loadData has stored a nonzero categoryId.
                change();
                break;
            case R.id.ll_action:
                Intent intent = new Intent(getActivity(), ActionActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_more:
                Intent intentFrgMore = new Intent(getActivity(), SearchActivity.class);
                startActivity(intentFrgMore);
                break;
            case R.id.ll_xyk:
                Intent intentXyk = new Intent(getActivity(), CreditActivity.class);
                startActivity(intentXyk);
                break;
            // An empty or whitespace-only amount shows a toast and keeps the field. Otherwise the
            // trimmed text is passed on and the keyboard is hidden using the tapped view's window
            // token.
            case R.id.tv_jie:
                String money = et_money.getText().toString();
                // Only emptiness is checked here; the text is not parsed as a number before it is
                // passed on.
                if (money.trim().isEmpty()) {
                    Toast.makeText(getActivity(), "请输入借款金额", Toast.LENGTH_SHORT).show();
                } else {
                    // The amount goes to the activity through the static
                    // HomeNewActivity.homeActivity reference, which must already be set when the
                    // button is tapped.
                    HomeNewActivity.homeActivity.setMoneyData(money.trim());
                    // Clearing the field after a successful hand-off means the next tap with no
                    // new input shows the empty-amount toast.
                    et_money.setText("");
                    et_money.setSelected(false);
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
            default:
                break;
        }
    }

}
