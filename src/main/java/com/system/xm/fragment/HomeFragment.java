/*
 * Builds a home screen that fetches several JSON feeds over HTTP and binds them to a banner
 * carousel, a scrolling text strip, a horizontal tag row, a featured image with up to three loan
 * tiles, and a recommendation list. onCreateView inflates or reuses the root view, then runs
 * initViews, initLayout, the five loaders and initListeners in that order, because the loaders and
 * listeners write into the widgets and adapters the first two steps create. Each loader checks
 * that statusCode is 200, maps the data array with Gson and pushes the results into views; JSON
 * errors are only printed. Shared state ties the pieces together: bannerItems serves banner
 * clicks, and categoryId and pageNo, set by the index and random loaders, drive the change button.
 * Many taps open another activity, and banner, list-row and loan-tile taps first send users with
 * no customer in AppState to the login screen.
 */
package com.system.xm.fragment;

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
import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xm.activity.ActionActivity;
import com.system.xm.activity.CreditActivity;
import com.system.xm.activity.DetailActivity;
import com.system.xm.activity.HomeNewActivity;
import com.system.xm.activity.LoanActivity;
import com.system.xm.activity.LoginActivity;
import com.system.xm.activity.SearchActivity;
import com.system.xm.activity.WebViewActivity;
import com.system.xm.adapter.RecommendAdapter;
import com.system.xm.adapter.SearchResultAdapter;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.xm.model.AppState;
import com.system.xm.model.Filter;
import com.system.xm.model.Option;
import com.system.xm.model.RecommendItem;
import com.system.qmqb.util.BannerImageLoader;
import com.system.qmqb.util.ListViewHelper;
import com.system.qmqb.widget.ScrollBanner;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the five shortcut layouts and the borrow button, and
 * onClick tells them apart by view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls, so a recreated view hierarchy reuses the tree that was
     * already inflated instead of inflating a new one.
     */
    View rootView;
    ScrollBanner scrollBanner;
    ImageView specialImage;
    Banner banner;
    LinearLayout changeLayout;
    LinearLayout loanLayout;
    LinearLayout actionLayout;
    LinearLayout moreLayout;
    LinearLayout cardLayout;
    LinearLayout loanItem1Layout;
    LinearLayout loanItem2Layout;
    LinearLayout loanItem3Layout;
    TextView titleText;
    TextView loanTitle1;
    TextView loanTitle2;
    TextView loanTitle3;
    TextView loanButton;
    ImageView loanImage1;
    ImageView loanImage2;
    ImageView loanImage3;
    EditText moneyInput;
    ListView recommendList;
    /**
     * Shared by the list-row click handler and by every loader that refills the recommendation
     * list; it is created in initLayout.
     */
    RecommendAdapter recommendAdapter;
    RecyclerView horizontalList;
    /**
     * Holds the tag filters; loadTags gives it a list whose first entry is already marked
     * selected.
     */
    SearchResultAdapter horizontalAdapter;
    /**
     * The Option list last passed to showBanner. Banner clicks index into it, so it must stay in
     * the same order as bannerUrls.
     */
    List<Option> bannerItems = new ArrayList<>();

    /**
     * Page asked for by the next change press. It starts at 2 and grows by one after every
     * response or error in loadRandomLoans, so successive presses ask for pages 2, 3, 4 and so on.
     */
    int pageNo = 2;
    /**
     * Image addresses built from bannerItems, in the same order, and handed to the carousel.
     */
    List<String> bannerUrls = new ArrayList<>();

    /**
     * Id of the first group in the index loan feed. A value of 0 means it is not known yet, and
     * loadRandomLoans sends no request until loadIndexLoans has set it from a network response.
     */
    int categoryId = 0;

    /**
     * Looks up every widget under the given root and wires up the horizontal tag list. It must run
     * before initLayout, the loaders and initListeners, which use these fields without null
     * checks. A new SearchResultAdapter is made on each call, so when the view is reused, the tags
     * loaded before are dropped until loadTags fills them again.
     */
    private void initViews(View view) {
        banner = (Banner) view.findViewById(R.id.banner);
        recommendList = (ListView) view.findViewById(R.id.lv_tuijian);
        changeLayout = (LinearLayout) view.findViewById(R.id.ll_change);
        loanLayout = (LinearLayout) view.findViewById(R.id.ll_loan);
        actionLayout = (LinearLayout) view.findViewById(R.id.ll_action);
        moreLayout = (LinearLayout) view.findViewById(R.id.ll_more);
        cardLayout = (LinearLayout) view.findViewById(R.id.ll_xyk);
        loanItem1Layout = (LinearLayout) view.findViewById(R.id.ll_1);
        loanItem2Layout = (LinearLayout) view.findViewById(R.id.ll_2);
        loanItem3Layout = (LinearLayout) view.findViewById(R.id.ll_3);
        loanTitle1 = (TextView) view.findViewById(R.id.tv_1);
        loanTitle2 = (TextView) view.findViewById(R.id.tv_2);
        loanTitle3 = (TextView) view.findViewById(R.id.tv_3);
        loanImage1 = (ImageView) view.findViewById(R.id.iv_1);
        loanImage2 = (ImageView) view.findViewById(R.id.iv_2);
        loanImage3 = (ImageView) view.findViewById(R.id.iv_3);
        moneyInput = (EditText) view.findViewById(R.id.et_money);
        loanButton = (TextView) view.findViewById(R.id.tv_jie);
        specialImage = (ImageView) view.findViewById(R.id.iv_dae_img);
        scrollBanner = (ScrollBanner) view.findViewById(R.id.scrollBanner);
        horizontalList = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        // The header shows the app_name string resource, not a value from any feed.
        titleText.setText(getActivity().getResources().getString(R.string.app_name));
        // The tag row scrolls sideways, so its layout manager is switched to horizontal before the
        // adapter is attached.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalList.setLayoutManager(linearLayoutManager);
        horizontalAdapter = new SearchResultAdapter(getActivity());
        horizontalList.setAdapter(horizontalAdapter);
    }

    /**
     * Makes a tap on the featured image open the web view with the given url and dataId under a
     * fixed title. Unlike the loan tiles, it checks for no logged-in customer before opening.
     */
    private void setSpecialImageClick(ImageView imageView, final int flag, final int dataId, final String url) {
        imageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("name", "大额贷款");
                        intent.putExtra("url", url);
                        intent.putExtra("id", dataId);
                        startActivity(intent);
                    }
                }
        );
    }

    /**
     * Binds one loan tile to its item. With no logged-in customer, a tap opens login. Otherwise
     * the detail screen gets the item id, its flag, the category and tag the item came from, and a
     * fixed page name. Calling it again on the same layout replaces the earlier listener.
     */
    private void setLoanItemClick(LinearLayout linearLayout, final RecommendItem recommendItem) {

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.getCustomer() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("id", recommendItem.id);
                    // Joining with an empty string sends flag as a String extra instead of an int;
                    // a flag of 3 is sent as "3".
                    intent.putExtra("flag", "" + recommendItem.flag);
                    intent.putExtra("fromCategoryId", recommendItem.currentCategoryId);
                    intent.putExtra("fromTagId", recommendItem.currentTagId);
                    intent.putExtra("fromPageName", "首页");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Replaces bannerItems, rebuilds bannerUrls from it in the same order, then configures and
     * starts the carousel with a centred circle indicator, the default transition and auto play.
     * bannerItems is replaced first, so later clicks resolve against the newest list.
     */
    private void showBanner(List<Option> list) {
        bannerItems = list;
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImageLoader(new BannerImageLoader());
        bannerUrls = new ArrayList<>();
        for (Option option : list) {
            bannerUrls.add(option.img);
        }
        banner.setImages(bannerUrls);
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        // 3000 is the auto-play interval handed to the carousel, in milliseconds.
        banner.setDelayTime(3000);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        // Called last, so that the images, loader and settings above are all in place when display
        // begins.
        banner.start();
    }

    /**
     * Attaches all handlers. It runs after initViews, so the fields are set, and after initLayout,
     * so recommendAdapter exists by the time a list row can be tapped.
     */
    private void initListeners() {
        changeLayout.setOnClickListener(this);
        loanLayout.setOnClickListener(this);
        actionLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        loanButton.setOnClickListener(this);
        banner.setOnBannerClickListener(new com.youth.banner.listener.OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // Banner taps need a logged-in customer; otherwise the login screen opens and the
                // banner target is not shown.
                if (AppState.getCustomer() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Banner positions start at 1
                    Option option = bannerItems.get(position - 1);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("name", "活动");
                    intent.putExtra("url", option.url);
                    intent.putExtra("id", option.dataId);
                    startActivity(intent);
                }
            }
        });
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List rows follow the same login rule as the banner and the loan tiles.
                if (AppState.getCustomer() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    // The item is read from the adapter at click time, not captured earlier,
                    // because loadIndexLoans and loadRandomLoans can swap the rows in between.
                    RecommendItem recommendItem = (RecommendItem) recommendAdapter.getItem(position);
                    intent.putExtra("id", recommendItem.id);
                    intent.putExtra("flag", "" + recommendItem.flag);
                    intent.putExtra("fromCategoryId", recommendItem.currentCategoryId);
                    intent.putExtra("fromTagId", recommendItem.currentTagId);
                    intent.putExtra("fromPageName", "首页");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Requests the banner list in cache-then-request mode, but the cache hook calls an empty
     * handler, so only bodies that reach onResponse are parsed. A 200 body's data array becomes
     * Option objects and goes to showBanner; any other status leaves the carousel as it was.
     */
    private void loadBanners() {

        HttpClient.get("https://api.loanhub.example/api/banner/list")
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new ProgressCallback<String>(getActivity(), String.class, null) {
                    @Override
                    public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
                        handleCacheResponse(isFromCache, t, request, response);
                    }

                    public void handleResponse(boolean isFromCache, String t, Request request, Response response) {
                        if (t != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(t);
                                // getInt accepts either a numeric 200 or the string "200". A
                                // missing statusCode throws JSONException, which lands in the
                                // catch below.
                                if (jsonObject.getInt("statusCode") == 200) {
                                    Gson gson = new Gson();
                                    // The anonymous TypeToken subclass keeps the generic type
                                    // List<Option> at runtime, so Gson builds Option elements
                                    // instead of generic maps.
                                    TypeToken<List<Option>> typeToken = new TypeToken<List<Option>>() {
                                    };
                                    List<Option> banners = gson.fromJson(jsonObject.getJSONArray("data").toString(), typeToken.getType());
                                    showBanner(banners);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String t, Request request, Response response) {
                        handleResponse(isFromCache, t, request, response);
                    }

                    public void handleCacheResponse(boolean isFromCache, String t, Request request, Response response) {

                    }
                });
    }

    /**
     * Fetches the tag filters for the horizontal row, marks the first one selected and hands the
     * list to the adapter. A null or empty list leaves the adapter unchanged.
     */
    private void loadTags() {
        HttpClient.get("https://api.loanhub.example/api/dictionary/tag")
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new ProgressCallback<String>(getActivity(), String.class, null) {
                    @Override
                    public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
                        handleCacheResponse(isFromCache, t, request, response);
                    }

                    public void handleResponse(boolean isFromCache, String t, Request request, Response response) {
                        if (t != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(t);
                                if (jsonObject.getInt("statusCode") == 200) {
                                    Gson gson = new Gson();
                                    TypeToken<List<Filter>> typeToken = new TypeToken<List<Filter>>() {
                                    };
                                    List<Filter> filters = gson.fromJson(jsonObject.getJSONArray("data").toString(), typeToken.getType());
                                    if (filters != null && filters.size() != 0) {
                                        // Selection is set on the model before setItems, so the
                                        // adapter receives the first tag already selected; with
                                        // tags A, B and C, only A arrives selected.
                                        filters.get(0).selected = true;
                                        horizontalAdapter.setItems(filters);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String t, Request request, Response response) {
                        handleResponse(isFromCache, t, request, response);
                    }

                    public void handleCacheResponse(boolean isFromCache, String t, Request request, Response response) {
                        try {
                            if (t != null) {
                                JSONObject jsonObject = new JSONObject(t);
                                if (jsonObject.getInt("statusCode") == 200) {
                                    Gson gson = new Gson();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the first group of the index loan feed into the recommendation list, from both the
     * cache hook and the network hook. Only the network path stores the group id in categoryId, so
     * the change button does nothing until a network response arrives.
     */
    private void loadIndexLoans() {
        HttpClient.get("https://api.loanhub.example/api/general/index/loan")
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new ProgressCallback<String>(getActivity(), String.class, null) {
                    @Override
                    public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
                        handleCacheResponse(isFromCache, t, request, response);
                    }

                    public void handleResponse(boolean isFromCache, String t, Request request, Response response) {
                        if (t != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(t);
                                if (jsonObject.getInt("statusCode") == 200) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // Only the first group is used. An empty data array makes
                                    // get(0) throw JSONException, which is caught and printed,
                                    // leaving the list and categoryId unchanged.
                                    JSONObject firstGroup = (JSONObject) jsonArray.get(0);
                                    // This is the one place that sets categoryId, and it runs
                                    // before the rows are parsed, so a later Gson failure still
                                    // leaves the id stored.
                                    categoryId = firstGroup.getInt("id");
                                    JSONArray dataList = firstGroup.getJSONArray("dataList");
                                    Gson gson = new Gson();
                                    TypeToken<List<RecommendItem>> typeToken = new TypeToken<List<RecommendItem>>() {
                                    };
                                    List<RecommendItem> recommendItems = gson.fromJson(dataList.toString(), typeToken.getType());
                                    recommendAdapter.setItems(recommendItems);
                                    // The height is recomputed after each refill so the list's
                                    // measured size follows its new row count.
                                    ListViewHelper.setListViewHeight(recommendList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String t, Request request, Response response) {
                        handleResponse(isFromCache, t, request, response);
                    }

                    // Parses the same way as handleResponse but does not touch categoryId, so a
                    // cached body fills the list without enabling the change button.
                    public void handleCacheResponse(boolean isFromCache, String t, Request request, Response response) {
                        if (t != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(t);
                                if (jsonObject.getInt("statusCode") == 200) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    JSONObject firstGroup = (JSONObject) jsonArray.get(0);
                                    JSONArray dataList = firstGroup.getJSONArray("dataList");
                                    Gson gson = new Gson();
                                    TypeToken<List<RecommendItem>> typeToken = new TypeToken<List<RecommendItem>>() {
                                    };
                                    List<RecommendItem> recommendItems = gson.fromJson(dataList.toString(), typeToken.getType());
                                    recommendAdapter.setItems(recommendItems);
                                    ListViewHelper.setListViewHeight(recommendList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Creates and attaches the recommendation adapter, then sizes the banner and the featured
     * image from the screen width at fixed ratios. The loaders call recommendAdapter.setItems, so
     * this must run before them.
     */
    private void initLayout() {
        recommendAdapter = new RecommendAdapter(getActivity());
        recommendList.setAdapter(recommendAdapter);
        ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();
        ViewGroup.LayoutParams imageParams = specialImage.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        Log.v("width", width + "=======");
        // Integer math keeps a 720 by 280 ratio: a width of 1080 gives 420, and a width of 1000
        // gives 388 after truncation.
        int bannerHeight = width * 280 / 720;
        // The same idea at 720 by 240: a width of 1080 gives 360, and a width of 1000 gives 333.
        int imageHeight = width * 240 / 720;
        bannerParams.height = bannerHeight;
        imageParams.height = imageHeight;
        specialImage.setLayoutParams(imageParams);
        banner.setLayoutParams(bannerParams);
    }

    /**
     * Refills the recommendation list with another page of the stored category, sending pageNo and
     * categoryId as request values and bypassing the cache. It does nothing while categoryId is 0.
     * It is the only loader that passes a message string to ProgressCallback; the others pass
     * null.
     */
    private void loadRandomLoans() {
        if (categoryId != 0) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("pageNo", "" + pageNo);
            HttpClient.get("https://api.loanhub.example/api/general/indexRandom")
                    .tag(this)
                    .params(requestParams)
                    .cacheMode(CacheMode.NO_CACHE)
                    .addParam("categoryId", "" + categoryId)
                    .execute(new ProgressCallback<String>(getActivity(), String.class, "加载中...") {
                        @Override
                        public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
                            handleCacheResponse(isFromCache, t, request, response);
                        }

                        public void handleResponse(boolean isFromCache, String t, Request request, Response response) {
                            // Incremented before the body is checked, so even a null or non-200
                            // reply moves the next press on; after page 2 replies, the next press
                            // asks for page 3.
                            pageNo++;
                            if (t != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(t);
                                    if (jsonObject.getInt("statusCode") == 200) {
                                        JSONArray dataArray = jsonObject.getJSONArray("data");
                                        Gson gson = new Gson();
                                        TypeToken<List<RecommendItem>> typeToken = new TypeToken<List<RecommendItem>>() {
                                        };
                                        // Here data is a flat array of items, unlike the index
                                        // feed, where items sit inside each group's dataList.
                                        List<RecommendItem> recommendItems = gson.fromJson(dataArray.toString(), typeToken.getType());
                                        recommendAdapter.setItems(recommendItems);
                                        ListViewHelper.setListViewHeight(recommendList);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            super.onError(isFromCache, call, response, e);
                            // Errors advance the page as well, so the next press asks for the
                            // following page rather than retrying the one that failed.
                            pageNo++;
                        }

                        @Override
                        public void onResponse(boolean isFromCache, String t, Request request, Response response) {
                            handleResponse(isFromCache, t, request, response);
                        }

                        public void handleCacheResponse(boolean isFromCache, String t, Request request, Response response) {

                        }
                    });
        }
    }

    /**
     * Fetches lines for the scrolling text strip without caching. Each element of data is read as
     * a string. A non-empty list is shown through showScrollBanner, an empty array hides the
     * strip, and a non-200 status leaves the strip as it is.
     */
    public void loadSuccessLoans() {
        HttpClient.get("https://api.loanhub.example/api/customer/successLoan")
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new ProgressCallback<String>(getActivity(), String.class, null) {
                    @Override
                    public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
                        handleCacheResponse(isFromCache, t, request, response);
                    }

                    public void handleResponse(boolean isFromCache, String t, Request request, Response response) {
                        if (t != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(t);
                                // Compared as text here. getString turns a numeric 200 into "200",
                                // so both a number and a string match.
                                if (jsonObject.getString("statusCode").equals("200")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    if (jsonArray != null) {
                                        List<String> lines = new ArrayList<String>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // getString also turns non-string elements into their
                                            // text, so a numeric element such as 42 becomes "42".
                                            lines.add(jsonArray.getString(i));
                                        }
                                        if (lines != null && lines.size() != 0) {
                                            showScrollBanner(lines);
                                        } else {
                                            scrollBanner.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String t, Request request, Response response) {
                        handleResponse(isFromCache, t, request, response);
                    }

                    public void handleCacheResponse(boolean isFromCache, String t, Request request, Response response) {
                    }
                });
    }

    /**
     * Makes the strip visible again in case an earlier empty reply hid it, then hands over the
     * lines and starts scrolling.
     */
    public void showScrollBanner(List<String> lines) {
        scrollBanner.setVisibility(View.VISIBLE);
        scrollBanner.setList(lines);
        scrollBanner.start();
    }

    /**
     * Fetches the featured block without caching. The bannerDTO of the first element drives the
     * featured image and its tap target, and that element's dataList fills up to three fixed loan
     * tiles.
     */
    public void loadSpecialLoans() {
        HttpClient.get("https://api.loanhub.example/api/general/index/specialLoan")
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new ProgressCallback<String>(getActivity(), String.class, null) {
                    @Override
                    public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
                        handleCacheResponse(isFromCache, t, request, response);
                    }

                    public void handleResponse(boolean isFromCache, String t, Request request, Response response) {
                        if (t != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(t);
                                if (jsonObject.getString("statusCode").equals("200")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // Only element 0 is read. A missing bannerDTO, or any of the
                                    // four keys read below, throws JSONException before anything
                                    // is displayed, so neither the image nor the tiles change.
                                    JSONObject bannerJson = jsonArray.getJSONObject(0).getJSONObject("bannerDTO");
                                    String image = bannerJson.getString("img");
                                    int flag = bannerJson.getInt("flag");
                                    int dataId = bannerJson.getInt("dataId");
                                    String url = bannerJson.getString("url");
                                    MyApplication.imageLoader.displayImage(image, specialImage);
                                    // The click binding is set after the image, so each reply
                                    // points the image's tap at the newest url and dataId.
                                    setSpecialImageClick(specialImage, flag, dataId, url);
                                    JSONArray dataList = jsonArray.getJSONObject(0).getJSONArray("dataList");
                                    if (dataList != null) {
                                        Gson gson = new Gson();
                                        TypeToken<List<RecommendItem>> typeToken = new TypeToken<List<RecommendItem>>() {
                                        };
                                        List<RecommendItem> recommendItems = gson.fromJson(dataList.toString(), typeToken.getType());
                                        // Items map by index to tiles 1 to 3. With five items, the
                                        // fourth and fifth are ignored; with one item, only tile 1
                                        // is made visible and bound, and tiles 2 and 3 keep
                                        // whatever state they had.
                                        int size = recommendItems.size();
                                        for (int i = 0; i < size; i++) {
                                            if (i == 0) {
                                                loanItem1Layout.setVisibility(View.VISIBLE);
                                                MyApplication.imageLoader.displayImage(recommendItems.get(i).img, loanImage1);
                                                loanTitle1.setText(recommendItems.get(i).name);
                                                setLoanItemClick(loanItem1Layout, recommendItems.get(i));
                                            } else if (i == 1) {
                                                loanItem2Layout.setVisibility(View.VISIBLE);
                                                MyApplication.imageLoader.displayImage(recommendItems.get(i).img, loanImage2);
                                                loanTitle2.setText(recommendItems.get(i).name);
                                                setLoanItemClick(loanItem2Layout, recommendItems.get(i));
                                            } else if (i == 2) {
                                                loanItem3Layout.setVisibility(View.VISIBLE);
                                                MyApplication.imageLoader.displayImage(recommendItems.get(i).img, loanImage3);
                                                loanTitle3.setText(recommendItems.get(i).name);
                                                setLoanItemClick(loanItem3Layout, recommendItems.get(i));
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String t, Request request, Response response) {
                        handleResponse(isFromCache, t, request, response);
                    }

                    public void handleCacheResponse(boolean isFromCache, String t, Request request, Response response) {

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reuses rootView when it exists, so the widget tree survives. Every call still reruns setup
     * and all five loaders, which creates new adapters and sends fresh requests.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_new, container, false);
        } else {
            // Detach the cached view from its old parent before reusing it
            ViewParent p = rootView.getParent();
            if (p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(rootView);
            }
        }

        // The order matters: initViews fills the fields, initLayout creates recommendAdapter and
        // sizes the views, the loaders write into both, and the listeners are attached last.
        initViews(rootView);
        initLayout();
        loadSuccessLoans();
        loadIndexLoans();
        loadSpecialLoans();
        loadBanners();
        loadTags();
        initListeners();

        return rootView;
    }

    /**
     * Dispatches by view id for the views registered in initListeners; any other id falls through
     * to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_change:
                // Does nothing until loadIndexLoans has set categoryId from a network reply.
                loadRandomLoans();
                break;
            case R.id.ll_loan:
                startActivity(new Intent(getActivity(), LoanActivity.class));
                break;
            case R.id.ll_action:
                startActivity(new Intent(getActivity(), ActionActivity.class));
                break;
            case R.id.ll_more:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.ll_xyk:
                startActivity(new Intent(getActivity(), CreditActivity.class));
                break;
            case R.id.tv_jie:
                String money = moneyInput.getText().toString();
                // A blank or whitespace-only amount only shows a prompt. Otherwise the trimmed
                // text goes to the host; for example, " 5000 " becomes "5000".
                if (money.trim().isEmpty()) {
                    Toast.makeText(getActivity(), "请输入借款金额", Toast.LENGTH_SHORT).show();
                } else {
                    // Goes through the static instance of HomeNewActivity rather than getActivity.
                    // The input is cleared only after this hand-off, so the text is read before it
                    // is reset.
                    HomeNewActivity.instance.showLoanFragment(money.trim());
                    moneyInput.setText("");
                    moneyInput.setSelected(false);
                    // Hides the soft keyboard using the window token of the tapped button.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
                }
                break;
            default:
                break;
        }
    }
}
