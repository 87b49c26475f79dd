/*
 * Credit card screen that fetches recommendations once and shows them in a PinnedSectionListView.
 * The response's data object holds a dataList of recommended items and a loanCategoryList of
 * categories, each with its own dataList. loadData flattens both into one list of CardBean rows,
 * keeping the response order. Rows get type 2 for the top recommendations, 0 for a category name
 * and 1 for items under the preceding category. The adapter is created only after parsing
 * succeeds, so the list stays empty before then and on any non-200 code.
 */
package com.system.qmqb.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.adapter.CardAdapter;
import com.system.qmqb.bean.CardBean;
import com.system.qmqb.bean.LoanList;
import com.system.qmqb.bean.TuiJian;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.GetRequest;
import com.system.qmqb.util.TitleBarHelper;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 信用卡
 */
public class CreditActivity extends BaseActivity{

    PinnedSectionListView lv_xyk;
    CardAdapter xyk_adapter;
    /**
     * Flattened rows in display order; only ever appended to, then handed to the adapter after
     * parsing.
     */
    List<CardBean> cards = new ArrayList<>();

    private void addAction(){

    }
    private void initListener(){

    }
    private void initView(){
        lv_xyk = (PinnedSectionListView) findViewById(R.id.lv_xyk);
    }

    private void loadData(){
        GetRequest request = HttpClient.get("https://api.lender.example/api/general/creditCardRecommend").tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);

        request.execute(new NetworkCallback<String>(this,String.class,"加载中...") {
            // Cached bodies are ignored; only the network response fills the list.
            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {

            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                if(s!=null){
                    try {
                        JSONObject object = new JSONObject(s);
                        int statusCode = object.getInt("statusCode");
                        if(statusCode==200){
                            Gson gson = new Gson();
                            JSONObject obj = object.getJSONObject("data");

                            TypeToken<List<TuiJian>> typeToken1 = new TypeToken<List<TuiJian>>(){};
                            List<TuiJian> lists1 = gson.fromJson(obj.getJSONArray("dataList").toString(), typeToken1.getType());
                            // Each top-level recommendation is copied field by field into a
                            // CardBean marked type 2.
                            for(TuiJian tuiJian:lists1){
                                CardBean cardBean = new CardBean();
                                cardBean.name = tuiJian.name;
                                cardBean.amount = tuiJian.amount;
                                cardBean.applyCount = tuiJian.applyCount;
                                cardBean.id = tuiJian.id;
                                cardBean.img = tuiJian.img;
                                cardBean.monthRate = tuiJian.monthRate;
                                cardBean.open = tuiJian.open;
                                cardBean.special = tuiJian.special;
                                cardBean.tag = tuiJian.tag;
                                cardBean.url = tuiJian.url;
                                cardBean.flag = tuiJian.flag;
                                cardBean.currentCategoryId = tuiJian.currentCategoryId;
                                cardBean.currentTagId = tuiJian.currentTagId;

                                cardBean.type = 2;
                                cards.add(cardBean);
                            }


                            // Each category then adds one row of type 0 carrying only its name,
                            // followed by its items as type 1 rows. E.g. two recommendations and
                            // one category with three items give rows of types 2, 2, 0, 1, 1, 1.
                            TypeToken<List<LoanList>> typeToken  = new TypeToken<List<LoanList>>() {};
                            List<LoanList> lists = gson.fromJson(obj.getJSONArray("loanCategoryList").toString(), typeToken.getType());
                            for(LoanList loanList:lists){

                                CardBean cardBean = new CardBean();
                                cardBean.name = loanList.name;
                                cardBean.type = 0;
                                cards.add(cardBean);

                                for(TuiJian tuiJian:loanList.dataList){

                                    CardBean cardBean1 = new CardBean();
                                    cardBean1.name = tuiJian.name;
                                    cardBean1.amount = tuiJian.amount;
                                    cardBean1.applyCount = tuiJian.applyCount;
                                    cardBean1.id = tuiJian.id;
                                    cardBean1.img = tuiJian.img;
                                    cardBean1.monthRate = tuiJian.monthRate;
                                    cardBean1.open = tuiJian.open;
                                    cardBean1.special = tuiJian.special;
                                    cardBean1.tag = tuiJian.tag;
                                    cardBean1.url = tuiJian.url;
                                    cardBean1.flag = tuiJian.flag;
                                    cardBean1.currentCategoryId = tuiJian.currentCategoryId;
                                    cardBean1.currentTagId = tuiJian.currentTagId;

                                    cardBean1.type = 1;
                                    cards.add(cardBean1);
                                }

                            }

                            // A new adapter over the filled list is set on each successful
                            // response.
                            xyk_adapter = new CardAdapter(CreditActivity.this,cards);
                            lv_xyk.setAdapter(xyk_adapter);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_credit);
        new TitleBarHelper(this).setTitle("信用卡",null);
        initView();
        addAction();
        loadData();
        initListener();
    }
}
