/*
 * Builds a home screen that fills an image carousel, a sideways tag strip, a scrolling ticker of
 * short texts, a large-loan image with up to three featured cards, and a product list, each from
 * its own JSON endpoint, and sends taps on them to other activities. onCreateView binds the views,
 * sizes them, issues the five requests and attaches listeners; each reply handler then parses the
 * body and updates its part of the screen. A reply is used only when its statusCode is 200. Fields
 * are shared between steps: banners is written by showBanners and read by the carousel click
 * handler, categoryId is written by loadLoanList and read by loadMore together with pageNo, and
 * productAdapter is created by setupSizes before any reply can fill it. Taps on the carousel,
 * products and featured cards open LoginActivity instead of their target while AppData has no
 * customer.
 */
package com.system.xmqb.fragment;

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
import com.system.xmqb.activity.ActionActivity;
import com.system.xmqb.activity.CreditActivity;
import com.system.xmqb.activity.DetailActivity;
import com.system.xmqb.activity.HomeNewActivity;
import com.system.xmqb.activity.LoanActivity;
import com.system.xmqb.activity.LoginActivity;
import com.system.xmqb.activity.SearchActivity;
import com.system.xmqb.activity.WebViewActivity;
import com.system.xmqb.adapter.HistoryAdapter;
import com.system.xmqb.adapter.RecommendAdapter;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.CheckItem;
import com.system.xmqb.bean.Option;
import com.system.xmqb.bean.RecommendCard;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.GetRequest;
import com.system.qmqb.util.BannerImageLoader;
import com.system.qmqb.util.ListViewHelper;
import com.system.qmqb.widget.ScrollBanner;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one switch in onClick serves the five shortcut layouts
 * and the borrow button registered in bindListeners.
 */
public class HomeNewFragment2 extends Fragment implements View.OnClickListener {
    Banner banner;
    TextView borrowButton;
    EditText moneyInput;
    TextView text1;
    TextView text2;
    TextView text3;
    TextView titleText;
    /**
     * Inflated on the first onCreateView call and reused after that; onCreateView detaches it from
     * its old parent before handing it back.
     */
    View rootView;
    LinearLayout loanLayout;
    LinearLayout changeLayout;
    LinearLayout xykLayout;
    LinearLayout layout1;
    LinearLayout layout2;
    LinearLayout layout3;
    LinearLayout actionLayout;
    LinearLayout moreLayout;
    ImageView ivIcon1;
    ImageView ivIcon2;
    ImageView ivIcon3;
    ImageView daeImage;
    ListView recommendList;
    /**
     * Replaced by showBanners with the last loaded options; the carousel click handler indexes
     * into it, so it must stay in the same order as bannerImages.
     */
    List<Option> banners = new ArrayList<Option>();
    RecommendAdapter productAdapter;
    /**
     * Page number sent by loadMore; it starts at 2 and goes up by one after every loadMore reply
     * or error.
     */
    int pageNo = 2;
    ScrollBanner scrollBanner;
    /**
     * Image urls in the same order as banners; slide i of the carousel shows bannerImages.get(i).
     */
    List<String> bannerImages = new ArrayList<>();
    RecyclerView horizontalList;
    HistoryAdapter tagAdapter;
    /**
     * Zero until the network reply in loadLoanList stores the first group's id; while it is zero,
     * loadMore sends nothing.
     */
    int categoryId = 0;

    /**
     * Looks up every child view of the inflated layout and prepares the tag strip; it must run
     * before every other method here, because they all use these fields.
     */
    private void bindViews(View view) {
        banner = (Banner) view.findViewById(R.id.banner);
        recommendList = (ListView) view.findViewById(R.id.lv_tuijian);
        changeLayout = (LinearLayout) view.findViewById(R.id.ll_change);
        loanLayout = (LinearLayout) view.findViewById(R.id.ll_loan);
        actionLayout = (LinearLayout) view.findViewById(R.id.ll_action);
        moreLayout = (LinearLayout) view.findViewById(R.id.ll_more);
        xykLayout = (LinearLayout) view.findViewById(R.id.ll_xyk);
        layout1 = (LinearLayout) view.findViewById(R.id.ll_1);
        layout2 = (LinearLayout) view.findViewById(R.id.ll_2);
        layout3 = (LinearLayout) view.findViewById(R.id.ll_3);
        text1 = (TextView) view.findViewById(R.id.tv_1);
        text2 = (TextView) view.findViewById(R.id.tv_2);
        text3 = (TextView) view.findViewById(R.id.tv_3);
        ivIcon1 = (ImageView) view.findViewById(R.id.iv_1);
        ivIcon2 = (ImageView) view.findViewById(R.id.iv_2);
        ivIcon3 = (ImageView) view.findViewById(R.id.iv_3);
        moneyInput = (EditText) view.findViewById(R.id.et_money);
        borrowButton = (TextView) view.findViewById(R.id.tv_jie);
        daeImage = (ImageView) view.findViewById(R.id.iv_dae_img);
        scrollBanner = (ScrollBanner) view.findViewById(R.id.scrollBanner);

        //标签
        horizontalList = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.setText(getActivity().getResources().getString(R.string.app_name));
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalList.setLayoutManager(layoutManager);
        tagAdapter = new HistoryAdapter(getActivity());
        horizontalList.setAdapter(tagAdapter);
    }

    /**
     * Makes a tap on the image open WebViewActivity with the given url and dataId. Each call
     * replaces the image's earlier click listener, so the latest special-loan reply decides the
     * target.
     */
    private void bindImageLink(ImageView imageView, int flag, final int dataId, final String url) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("name", "大额贷款");
                i.putExtra("url", url);
                i.putExtra("id", dataId);
                startActivity(i);
            }
        });
    }

    /**
     * Puts the same login gate on a featured card as on the product list. The card is captured
     * when the listener is bound, so the tap uses that card even if a later reply binds a new one.
     */
    private void bindItemClick(LinearLayout linearLayout, final RecommendCard card) {
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppData.getCustomer() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("id", card.id);
                    // flag goes into the intent as a String, not an int, so whatever reads it must
                    // use the String form of the extra.
                    intent.putExtra("flag", card.flag + "");
                    intent.putExtra("fromCategoryId", card.currentCategoryId);
                    intent.putExtra("fromTagId", card.currentTagId);
                    intent.putExtra("fromPageName", "首页");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Keeps the options for click lookup and builds the parallel list of image urls, so slide i
     * matches options.get(i). The carousel uses a circle indicator, the default transition,
     * autoplay every 3000 ms (3 seconds) and a centered indicator; start() applies these settings.
     * Calling it again replaces both lists.
     */
    private void showBanners(final List<Option> options) {
        banners = options;
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImageLoader(new BannerImageLoader());
        bannerImages = new ArrayList<>();
        for (Option option : options) {
            bannerImages.add(option.img);
        }
        banner.setImages(bannerImages);
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        banner.setDelayTime(3000);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.start();
    }

    /**
     * The five layouts and the borrow button all share this fragment's onClick. The carousel and
     * the product list get their own handlers, and both send a user with no customer in AppData to
     * LoginActivity first.
     */
    private void bindListeners() {
        changeLayout.setOnClickListener(this);
        loanLayout.setOnClickListener(this);
        actionLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        xykLayout.setOnClickListener(this);
        borrowButton.setOnClickListener(this);

        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                if (AppData.getCustomer() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // banner positions start at 1
                    Option option = banners.get(position - 1);
                    // Example: a tap on the first slide gives position 1, so banners.get(0)
                    // supplies the url and dataId.
                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                    i.putExtra("name", "活动");
                    i.putExtra("url", option.url);
                    i.putExtra("id", option.dataId);
                    startActivity(i);
                }
            }
        });

        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppData.getCustomer() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    // The card is read from the adapter when the tap happens, so after loadMore
                    // swaps the items the tap reports the card now shown in that row.
                    RecommendCard card = (RecommendCard) productAdapter.getItem(position);
                    intent.putExtra("id", card.id);
                    intent.putExtra("flag", card.flag + "");
                    intent.putExtra("fromCategoryId", card.currentCategoryId);
                    intent.putExtra("fromTagId", card.currentTagId);
                    intent.putExtra("fromPageName", "首页");
                    startActivity(intent);
                }
            }
        });
    }

    private void loadTags() {
        // Fetches the tag dictionary in FIRST_CACHE_THEN_REQUEST mode; only onResponse fills the
        // strip, after parsing data into CheckItem objects with Gson.
        GetRequest request = HttpClient.get("https://api.app.example/api/dictionary/tag").tag(this);
        request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new NetworkCallback<String>(getActivity(), String.class, null) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        if (s != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int success_code = jsonObject.getInt("statusCode");
                                if (success_code == 200) {
                                    Gson gson = new Gson();
                                    TypeToken<List<CheckItem>> typeToken = new TypeToken<List<CheckItem>>() {
                                    };
                                    List<CheckItem> list = gson.fromJson(jsonObject.getJSONArray("data").toString(), typeToken.getType());
                                    if (list != null && list.size() != 0) {
                                        // Marks the first tag as chosen so the strip opens with a
                                        // selection. A null or empty list leaves the adapter as it
                                        // was.
                                        list.get(0).checked = true;
                                        tagAdapter.setItems(list);
                                    }
                                }
                            } catch (JSONException e) {
                                // A missing statusCode or data key, or malformed JSON, ends up
                                // here and leaves the strip unchanged.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            if (s != null) {
                                JSONObject jsonObject = new JSONObject(s);
                                int success_code = jsonObject.getInt("statusCode");
                                if (success_code == 200) {
                                    Gson gson = new Gson();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void loadBanners() {
        // Fetches the carousel entries. The cached body is ignored, and only a network reply with
        // statusCode 200 passes the parsed Option list to showBanners.
        GetRequest request = HttpClient.get("https://api.app.example/api/banner/list").tag(this);
        request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new NetworkCallback<String>(getActivity(), String.class, null) {
                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {

                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            if (s != null) {
                                JSONObject jsonObject = new JSONObject(s);
                                int success_code = jsonObject.getInt("statusCode");
                                if (success_code == 200) {
                                    Gson gson = new Gson();
                                    TypeToken<List<Option>> typeToken = new TypeToken<List<Option>>() {
                                    };
                                    List<Option> options = gson.fromJson(jsonObject.getJSONArray("data").toString(), typeToken.getType());
                                    showBanners(options);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void loadLoanList() {
        // Loads the recommended products. Both handlers show only the first group in data, but
        // only the network reply records that group's id in categoryId, which loadMore needs.
        GetRequest request = HttpClient.get("https://api.app.example/api/general/index/loan").tag(this);
        request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new NetworkCallback<String>(getActivity(), String.class, null) {

                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {
                        if (s != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int success_code = jsonObject.getInt("statusCode");
                                if (success_code == 200) {

                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // An empty data array makes get(0) throw JSONException, which
                                    // is caught below, so the list keeps its previous items.
                                    JSONObject firstGroup = (JSONObject) jsonArray.get(0);
                                    JSONArray dataList = firstGroup.getJSONArray("dataList");
                                    Gson gson = new Gson();
                                    TypeToken<List<RecommendCard>> typeToken = new TypeToken<List<RecommendCard>>() {
                                    };
                                    List<RecommendCard> list = gson.fromJson(dataList.toString(), typeToken.getType());
                                    productAdapter.setItems(list);
                                    // Each setItems in this class is followed by setListViewHeight
                                    // on the same list, so the list's height is recomputed
                                    // whenever its items change.
                                    ListViewHelper.setListViewHeight(recommendList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        if (s != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int success_code = jsonObject.getInt("statusCode");
                                if (success_code == 200) {

                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    JSONObject firstGroup = (JSONObject) jsonArray.get(0);
                                    // Storing the group id here is what enables the ll_change
                                    // shortcut; before this line runs, loadMore sends nothing.
                                    categoryId = firstGroup.getInt("id");
                                    JSONArray dataList = firstGroup.getJSONArray("dataList");
                                    Gson gson = new Gson();
                                    TypeToken<List<RecommendCard>> typeToken = new TypeToken<List<RecommendCard>>() {
                                    };
                                    List<RecommendCard> list = gson.fromJson(dataList.toString(), typeToken.getType());
                                    productAdapter.setItems(list);
                                    ListViewHelper.setListViewHeight(recommendList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void setupSizes() {

        // The adapter is created here, not in bindViews, and must exist before loadLoanList or
        // loadMore can deliver items, which is why onCreateView calls this before the loads.
        productAdapter = new RecommendAdapter(getActivity());
        recommendList.setAdapter(productAdapter);

        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        ViewGroup.LayoutParams bigLoanParams = daeImage.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The heights keep the proportions of a 720-pixel-wide design. On a 1080-pixel screen the
        // carousel gets 1080 * 280 / 720 = 420 px and the large-loan image gets 1080 * 240 / 720 =
        // 360 px. Multiplying before dividing keeps integer rounding to a single step.
        int width = dm.widthPixels;
        Log.v("width", width + "=======");
        //banner
        layoutParams.height = width * 280 / 720;
        //大额贷款banner
        bigLoanParams.height = width * 240 / 720;
        // The changed params are set back on both views so they lay out again at the new heights.
        daeImage.setLayoutParams(bigLoanParams);
        banner.setLayoutParams(layoutParams);
    }

    /**
     * Requests another batch of products for categoryId and pageNo, with no cache and a loading
     * message. The reply replaces the list's items instead of adding to them. Because pageNo rises
     * after each reply or error, repeated taps ask for pages 2, 3, 4 and so on.
     */
    private void loadMore() {
        // A tap before loadLoanList's network reply has set categoryId sends no request and leaves
        // pageNo unchanged.
        if (categoryId != 0) {
            RequestParams params = new RequestParams();
            params.put("pageNo", pageNo + "");

            GetRequest request = HttpClient.get("https://api.app.example/api/general/indexRandom").tag(this);
            request.params(params)
                    .cacheMode(CacheMode.NO_CACHE)
                    .addParam("categoryId", categoryId + "")
                    .execute(new NetworkCallback<String>(getActivity(), String.class, "加载中...") {

                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            // Incremented before the body is checked, so an empty or bad reply
                            // still moves on to the next page.
                            pageNo++;
                            if (s != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    int success_code = jsonObject.getInt("statusCode");
                                    if (success_code == 200) {
                                        // Unlike the loadLoanList replies, data here is the array
                                        // of cards itself, not a list of groups.
                                        JSONArray dataList = jsonObject.getJSONArray("data");
                                        Gson gson = new Gson();
                                        TypeToken<List<RecommendCard>> typeToken = new TypeToken<List<RecommendCard>>() {
                                        };
                                        List<RecommendCard> list = gson.fromJson(dataList.toString(), typeToken.getType());
                                        productAdapter.setItems(list);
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
                            // The page also advances after a failure, so the next tap asks for the
                            // following page and does not retry this one.
                            pageNo++;
                        }

                        @Override
                        public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {

                        }
                    });

        }
    }


    public void loadSuccessLoans() {
        // Fetches the short text lines for the scrolling ticker, with no cache. Each element of
        // data is read as a string. With no elements the ticker is hidden; otherwise
        // showSuccessLoans shows and starts it.
        GetRequest request = HttpClient.get("https://api.app.example/api/customer/successLoan").tag(this);
        request.cacheMode(CacheMode.NO_CACHE)
                .execute(new NetworkCallback<String>(getActivity(), String.class, null) {

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        if (s != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // statusCode is compared in its text form, so any value other than
                                // "200" is treated as 500 and the reply is ignored.
                                int success_code = jsonObject.getString("statusCode").equals("200") ? 200 : 500;
                                if (success_code == 200) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    if (jsonArray == null) {
                                        return;
                                    }
                                    List<String> successLoans = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String str = jsonArray.getString(i);
                                        successLoans.add(str);
                                    }
                                    if (successLoans == null || successLoans.size() == 0) {
                                        scrollBanner.setVisibility(View.GONE);
                                        return;
                                    }
                                    showSuccessLoans(successLoans);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {

                    }
                });
    }

    /**
     * Makes the ticker visible again, which matters after an earlier empty reply hid it, then
     * gives it the lines and starts it scrolling.
     */
    public void showSuccessLoans(List<String> successLoans) {
        scrollBanner.setVisibility(View.VISIBLE);
        scrollBanner.setList(successLoans);
        scrollBanner.start();
    }

    public void loadSpecialLoan() {
        // Fills the large-loan area from the first group in data: its bannerDTO supplies the image
        // and its tap target, and its dataList supplies up to three featured cards. Any missing
        // key throws JSONException, which is caught at the end and stops the filling at that
        // point.
        GetRequest request = HttpClient.get("https://api.app.example/api/general/index/specialLoan").tag(this);
        request.cacheMode(CacheMode.NO_CACHE)
                .execute(new NetworkCallback<String>(getActivity(), String.class, null) {

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        if (s != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int success_code = jsonObject.getString("statusCode").equals("200") ? 200 : 500;
                                if (success_code == 200) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    JSONObject firstGroup = jsonArray.getJSONObject(0);
                                    JSONObject bannerDTO = firstGroup.getJSONObject("bannerDTO");
                                    String img = bannerDTO.getString("img");
                                    int flag = bannerDTO.getInt("flag");
                                    int dataId = bannerDTO.getInt("dataId");
                                    String url = bannerDTO.getString("url");
                                    // The image is loaded through the application-wide
                                    // imageLoader, and the tap target is bound right after, using
                                    // the same reply's url and dataId.
                                    MyApplication.imageLoader.displayImage(img, daeImage);
                                    bindImageLink(daeImage, flag, dataId, url);
                                    //解析 dataList
                                    JSONArray dataList = jsonArray.getJSONObject(0).getJSONArray("dataList");
                                    if (dataList == null) return;
                                    Gson gson = new Gson();
                                    TypeToken<List<RecommendCard>> typeToken = new TypeToken<List<RecommendCard>>() {

                                    };
                                    List<RecommendCard> cards = gson.fromJson(dataList.toString(), typeToken.getType());
                                    // Only indexes 0 to 2 have slots. With five cards the last two
                                    // are parsed but not shown; with one card only layout1 is made
                                    // visible and the other two layouts keep the visibility they
                                    // already had.
                                    int size = cards.size();
                                    for (int i = 0; i < size; i++) {
                                        if (i == 0) {
                                            layout1.setVisibility(View.VISIBLE);
                                            RecommendCard card = cards.get(i);
                                            MyApplication.imageLoader.displayImage(card.img, ivIcon1);
                                            text1.setText(cards.get(i).name);
                                            bindItemClick(layout1, cards.get(i));
                                        } else if (i == 1) {
                                            layout2.setVisibility(View.VISIBLE);
                                            RecommendCard card = cards.get(i);
                                            MyApplication.imageLoader.displayImage(card.img, ivIcon2);
                                            text2.setText(cards.get(i).name);
                                            bindItemClick(layout2, cards.get(i));
                                        } else if (i == 2) {
                                            layout3.setVisibility(View.VISIBLE);
                                            RecommendCard card = cards.get(i);
                                            MyApplication.imageLoader.displayImage(card.img, ivIcon3);
                                            text3.setText(cards.get(i).name);
                                            bindItemClick(layout3, cards.get(i));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; the ids are exactly those registered in
        // bindListeners.
        switch (v.getId()) {
            case R.id.ll_change:
                loadMore();
                break;
            case R.id.ll_loan:
                startActivity(new Intent(getActivity(), LoanActivity.class));
                break;
            case R.id.ll_action:
                startActivity(new Intent(getActivity(), ActionActivity.class));
                break;
            case R.id.ll_xyk:
                startActivity(new Intent(getActivity(), CreditActivity.class));
                break;
            case R.id.ll_more:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.tv_jie:
                // Blank or whitespace-only input shows a toast. Otherwise the trimmed text, for
                // example " 5000 " becoming "5000", is passed to showLoanFragment on
                // HomeNewActivity's static instance.
                String moneyText = moneyInput.getText().toString();
                if (moneyText.trim().isEmpty()) {
                    Toast.makeText(getActivity(), "请输入借款金额", Toast.LENGTH_SHORT).show();
                } else {
                    HomeNewActivity.instance.showLoanFragment(moneyText.trim());
                    // Clears the field and hides the soft keyboard using the tapped button's
                    // window token, so the home screen is reset after the hand-off.
                    moneyInput.setText("");
                    moneyInput.setSelected(false);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_new, container, false);

        } else {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(rootView);
            }
        }
        // Order matters here: bindViews sets the fields, setupSizes creates productAdapter before
        // loadLoanList can deliver items, and the listeners are attached last.
        bindViews(rootView);
        setupSizes();
        loadSuccessLoans();
        loadLoanList();
        loadSpecialLoan();
        loadBanners();
        loadTags();
        bindListeners();
        return rootView;
    }
}
