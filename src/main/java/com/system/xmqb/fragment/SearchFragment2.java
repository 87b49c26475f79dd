/*
 * Shows a horizontal strip of tags and a list of loan cards for the chosen tag, and opens a card's
 * detail screen on tap. onCreateView inflates or reuses the root view, then binds views, creates
 * the list adapter, starts the tag request and hooks the item click, so the adapters that the
 * request callbacks fill already exist. loadTags marks the first returned tag as checked, hands
 * all tags to the thumbnail adapter and calls loadLoans with that tag's id. loadLoans fills the
 * list adapter and resizes the list to fit its rows. A tap with no signed-in customer opens the
 * login screen instead of the detail screen.
 */
package com.system.xmqb.fragment;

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
import com.system.xmqb.activity.DetailActivity;
import com.system.xmqb.activity.LoginActivity;
import com.system.xmqb.adapter.RecommendAdapter;
import com.system.xmqb.adapter.ThumbnailAdapter;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.CheckItem;
import com.system.xmqb.bean.RecommendCard;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.GetRequest;
import com.system.qmqb.util.ListViewHelper;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment2 extends Fragment {
    View rootView;
    ListView listView;
    RecommendAdapter listAdapter;
    TextView titleText;
    RecyclerView horizontalList;
    ThumbnailAdapter horizontalAdapter;
    /**
     * Set on each onCreateView to the fragment that last built its view.
     */
    public static SearchFragment2 instance;

    /**
     * Login is checked at tap time rather than at bind time, so a sign-in made later takes effect
     * without rebinding.
     */
    private void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppData.getCustomer() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Passes the card id, the category and tag the card was listed under, and the
                    // page title, which bindViews sets to a fixed string.
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    RecommendCard card = (RecommendCard) listAdapter.getItem(position);
                    intent.putExtra("id", card.id);
                    intent.putExtra("fromCategoryId", card.currentCategoryId);
                    intent.putExtra("fromTagId", card.currentTagId);
                    intent.putExtra("fromPageName", titleText.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Gives the horizontal RecyclerView its own horizontal LinearLayoutManager and a new
     * ThumbnailAdapter on each call, which replaces any earlier adapter when the root view is
     * reused.
     */
    private void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.setText("贷款搜索");
        listView = (ListView) view.findViewById(R.id.lv_tuijian);
        horizontalList = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalList.setLayoutManager(linearLayoutManager);
        horizontalAdapter = new ThumbnailAdapter(getActivity());
        horizontalList.setAdapter(horizontalAdapter);
    }

    private void loadTags() {
        // Asks for the cache-first mode, and cached and network replies then arrive through the
        // two separate callbacks below.
        GetRequest request = HttpClient.get("https://backend.example/api/dictionary/tag").tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        // No progress message is passed for the tag request, unlike in loadLoans.
        request.execute(new NetworkCallback<String>(getActivity(), String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String data, Request request, Response response) {
                try {
                    if (data != null) {
                        JSONObject obj = new JSONObject(data);
                        int status = obj.getInt("statusCode");
                        // Only statusCode 200 is used. Other codes and a null body leave the strip
                        // unchanged, and malformed JSON is only printed.
                        if (status == 200) {
                            Gson gson = new Gson();
                            TypeToken<List<CheckItem>> typeToken = new TypeToken<List<CheckItem>>() {};
                            List<CheckItem> items = gson.fromJson(obj.getJSONArray("data").toString(), typeToken.getType());
                            // An empty or missing tag list stops here, so no loan request is made.
                            // Otherwise the first tag is marked checked before the adapter gets
                            // the list, and its id drives the first loan load. For example, tags
                            // with ids 5, 8 and 9 check tag 5 and load loans for tagId 5.
                            if (items != null && items.size() != 0) {
                                CheckItem checkItem = items.get(0);
                                checkItem.checked = true;
                                horizontalAdapter.setItems(items);
                                loadLoans(checkItem.id);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {
                try {
                    if (data != null) {
                        JSONObject obj = new JSONObject(data);
                        int status = obj.getInt("statusCode");
                        if (status == 200) {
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
     * setLineMode(1) is passed through to RecommendAdapter. The list height is set here and again
     * after each load in loadLoans, so it follows the current rows.
     */
    private void setupList() {
        listAdapter = new RecommendAdapter(getActivity());
        listAdapter.setLineMode(1);
        listView.setAdapter(listAdapter);
        ListViewHelper.setListViewHeight(listView);
    }

    /**
     * Requests loans for one tag and sends tagId as a decimal string, so 5 becomes "5". The cached
     * and network callbacks parse the reply the same way, so a cached list can show first and the
     * network reply is then passed to setItems again.
     */
    public void loadLoans(int tagId) {
        GetRequest request = HttpClient.get("https://backend.example/api/loan/list").tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).addParam("tagId", tagId + "");
        request.execute(new NetworkCallback<String>(getActivity(), String.class, "加载中...") {
            @Override
            public void onResponse(boolean isFromCache, String data, Request request, Response response) {
                try {
                    if (data != null) {
                        JSONObject obj = new JSONObject(data);
                        int status = obj.getInt("statusCode");
                        // On statusCode 200 the data array is mapped to RecommendCard objects with
                        // Gson, handed to the list adapter, and the list is resized. Any other
                        // status leaves the list as it was.
                        if (status == 200) {
                            JSONArray arr = obj.getJSONArray("data");
                            Gson gson = new Gson();
                            TypeToken<List<RecommendCard>> typeToken = new TypeToken<List<RecommendCard>>() {};
                            List<RecommendCard> cards = gson.fromJson(arr.toString(), typeToken.getType());
                            listAdapter.setItems(cards);
                            ListViewHelper.setListViewHeight(listView);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {
                // Gives the cached copy the same handling as onResponse.
                try {
                    if (data != null) {
                        JSONObject obj = new JSONObject(data);
                        int status = obj.getInt("statusCode");
                        if (status == 200) {
                            JSONArray arr = obj.getJSONArray("data");
                            Gson gson = new Gson();
                            TypeToken<List<RecommendCard>> typeToken = new TypeToken<List<RecommendCard>>() {};
                            List<RecommendCard> cards = gson.fromJson(arr.toString(), typeToken.getType());
                            listAdapter.setItems(cards);
                            ListViewHelper.setListViewHeight(listView);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inflates the root once and reuses it. On reuse the root is removed from its old parent so
     * the framework can attach it to the new container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
        } else {
            ViewParent p = rootView.getParent();
            if (p instanceof ViewGroup) ((ViewGroup) p).removeView(rootView);
        }
        instance = this;
        bindViews(rootView);
        setupList();
        // Tags are requested on every view creation, and each tag reply in turn reloads the loans
        // for the first tag.
        loadTags();
        bindItemClick();
        return rootView;
    }
}
