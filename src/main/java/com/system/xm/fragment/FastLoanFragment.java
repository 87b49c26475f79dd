/*
 * Shows a list of loan categories fetched from the server and opens a detail screen for the tapped
 * one. Each onCreateView rebinds the views, builds a new adapter, requests the list and attaches
 * the click listener, in that order. The request uses FIRST_CACHE_THEN_REQUEST. Cached and network
 * replies go through the same parsing, and each one replaces the adapter's items when its
 * statusCode is 200.
 */
package com.system.xm.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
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
import com.system.xm.activity.FastDetailActivity;
import com.system.xm.adapter.FastListAdapter;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.xm.model.Choice;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FastLoanFragment extends Fragment {
    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance.
     */
    View rootView;
    ListView listView;
    TextView titleView;
    /**
     * Replaced on each onCreateView. The callbacks and the click listener read this field when
     * they run, so they always use the current adapter.
     */
    FastListAdapter adapter;

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is cast to Choice and passed to FastDetailActivity under the
                // fast extra. Choice must therefore be Parcelable or Serializable for this
                // putExtra call to compile.
                Choice loanCategory = (Choice) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), FastDetailActivity.class);
                intent.putExtra("fast", loanCategory);
                startActivity(intent);
            }
        });
    }

    private void bindViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        // The title text is set in code each time the views are bound.
        titleView.setText("极速贷款");
        listView = (ListView) rootView.findViewById(R.id.lv_fast);
    }

    /**
     * A fresh, empty adapter replaces any earlier one, so the list stays empty until a cached or
     * network reply is parsed.
     */
    private void initAdapter() {
        adapter = new FastListAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private void loadCategories() {
        // FIRST_CACHE_THEN_REQUEST can deliver two replies, the stored one through onCacheResponse
        // and the live one through onResponse. A null message means no dialog is shown, though a
        // toast still appears when no network is connected.
        HttpClient.get("https://api.loanapp.example/api/loan/category/list").tag(this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new ProgressCallback<String>(getActivity(), String.class, null) {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                        // Network replies are parsed here and replace whatever the cached reply
                        // put into the list.
                        handleResponse(isFromCache, result, request, response);
                    }

                    public void handleResponse(boolean isFromCache, String result, Request request, Response response) {
                        // A null result, which an empty body produces, is ignored. Otherwise the
                        // body must be a JSON object with statusCode 200 and a data array. Gson
                        // maps that array to a List of Choice through the TypeToken, because a
                        // plain Class cannot carry the element type.
                        if (result != null) {
                            JSONObject jsonData = null;
                            try {

                                jsonData = new JSONObject(result);
                                if (jsonData.getInt("statusCode") == 200) {

                                    Gson gson = new Gson();
                                    TypeToken<List<Choice>> token = new TypeToken<List<Choice>>() {
                                    };
                                    List<Choice> loanCategories = gson.fromJson(jsonData.getJSONArray("data").toString(), token.getType());
                                    adapter.setItems(loanCategories);
                                    return;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    // Cached replies use the same parsing, so a stored list can fill the screen
                    // before the network reply arrives.
                    @Override
                    public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
                        handleCacheResponse(isFromCache, result, request, response);
                    }

                    public void handleCacheResponse(boolean isFromCache, String result, Request request, Response response) {
                        if (result != null) {
                            JSONObject jsonData = null;
                            try {

                                jsonData = new JSONObject(result);
                                if (jsonData.getInt("statusCode") == 200) {

                                    Gson gson = new Gson();
                                    TypeToken<List<Choice>> token = new TypeToken<List<Choice>>() {
                                    };
                                    List<Choice> loanCategories = gson.fromJson(jsonData.getJSONArray("data").toString(), token.getType());
                                    adapter.setItems(loanCategories);
                                    return;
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
        // The layout is inflated only once. A kept view is detached from its previous parent
        // before being returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fast, container, false);
        } else {
            ViewParent p = rootView.getParent();
            if (p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(rootView);
            }
        }
        bindViews(rootView);
        initAdapter();
        // Runs after initAdapter because both reply handlers write into the adapter field, which
        // must already hold the new adapter.
        loadCategories();
        // The listener reads the adapter field at tap time, so taps resolve against the adapter
        // that holds the latest items.
        setItemClickListener();
        return rootView;
    }
}
