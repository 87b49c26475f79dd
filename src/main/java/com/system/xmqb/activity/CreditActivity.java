/*
 * Loads credit card recommendations and shows them in one pinned-section list. The response holds
 * a dataList of recommended cards and a loanCategoryList of groups. loadCreditCards flattens both
 * into items and tags each row with a type the adapter receives: recommended cards are 2, each
 * group's title row is 0, and that group's cards are 1. The adapter is created only after the
 * whole list is built, inside the network callback. The cache callback does nothing, so cached
 * data is never shown.
 */
package com.system.xmqb.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xmqb.adapter.MixedListAdapter;
import com.system.xmqb.bean.CardBean2;
import com.system.xmqb.bean.CardGroup;
import com.system.xmqb.bean.RecommendCard;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.GetRequest;
import com.system.qmqb.util.TitleBarHelper;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditActivity extends BaseActivity {
    PinnedSectionListView listView;
    MixedListAdapter adapter;
    /**
     * A flat row list in display order: all type-2 recommended cards first, then, for each group,
     * a type-0 title row followed by its type-1 cards. Example: 2 recommended cards and one group
     * of 3 give 6 rows with types 2, 2, 0, 1, 1, 1.
     */
    List<CardBean2> items = new ArrayList<>();

    private void initData() {

    }

    private void initLayout() {

    }

    private void loadCreditCards( ) {

        GetRequest request = HttpClient.get("https://api.app.example/api/general/creditCardRecommend").tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        NetworkCallback<String> callback = new NetworkCallback<String>(this,String.class, "加载中...") {

            @Override
            public void onResponse(boolean isFromCache,String jsonStr ,Request request,Response response) {
                // A null body leaves both the list and the adapter untouched.
                if (jsonStr == null)
                    return;
                try {
                    JSONObject dataJson = new JSONObject(jsonStr);
                    if (dataJson.getInt("statusCode") == 200) {
                        Gson gson = new Gson();

                        JSONObject dataObj = dataJson.getJSONObject("data");

                        Type type = new TypeToken<List<RecommendCard>>() {
                        }.getType();
                        List<RecommendCard> cards = gson.fromJson(
                                dataObj.getJSONArray("dataList").toString(), type);

                        // Card fields are copied one by one, and the card's flag becomes the row's
                        // level.
                        for (RecommendCard card: cards) {
                            CardBean2 cardBean = new CardBean2();
                            cardBean.name = card.name;
                            cardBean.amount = card.amount;
                            cardBean.applyCount = card.applyCount;
                            cardBean.id = card.id;
                            cardBean.img = card.img;
                            cardBean.monthRate = card.monthRate;
                            cardBean.open = card.open;
                            cardBean.special = card.special;
                            cardBean.tag = card.tag;
                            cardBean.url = card.url;
                            cardBean.level = card.flag;
                            cardBean.currentCategoryId = card.currentCategoryId;
                            cardBean.currentTagId = card.currentTagId;
                            cardBean.type = 2;
                            items.add(cardBean);
                        }
                        type = new TypeToken<List<CardGroup>>() {
                        }.getType();
                        List<CardGroup> groups  = gson.fromJson(dataObj.getJSONArray(
                                "loanCategoryList").toString(), type);
                        for(CardGroup group: groups) {
                            // A group title row sets only its name and type; its other fields keep
                            // their defaults.
                            CardBean2 groupItem = new CardBean2();
                            groupItem.name = group.title;
                            groupItem.type = 0;
                            items.add(groupItem);
                            for(RecommendCard card:group.cards) {
                                CardBean2 cardBean = new CardBean2();
                                cardBean.name = card.name;
                                cardBean.amount = card.amount;
                                cardBean.applyCount = card.applyCount;
                                cardBean.id = card.id;
                                cardBean.img = card.img;
                                cardBean.monthRate = card.monthRate;
                                cardBean.open = card.open;
                                cardBean.special = card.special;
                                cardBean.tag = card.tag;
                                cardBean.url = card.url;
                                cardBean.level = card.flag;
                                cardBean.currentCategoryId = card.currentCategoryId;
                                cardBean.currentTagId = card.currentTagId;
                                cardBean.type = 1;
                                items.add(cardBean);
                            }
                        }
                        // The adapter is attached only here, after both arrays have been parsed. A
                        // JSONException part-way through leaves the rows added so far unattached.
                        adapter = new MixedListAdapter(CreditActivity.this, items);
                        listView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Cached bodies are ignored, so the list appears only after the network response.
            @Override
            public void onCacheResponse(boolean isFromCache, String jsonStr, Request request, Response response) {

            }
        };
        request.execute(callback);
    }

    private void initViews() {
        listView = (PinnedSectionListView) findViewById(R.id.lv_xyk);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        new TitleBarHelper(this).setTitle("信用卡",null);
        // initViews must run before loadCreditCards, because the callback sets the adapter on
        // listView.
        initViews();
        initLayout();
        loadCreditCards();
        initData();
    }
}
