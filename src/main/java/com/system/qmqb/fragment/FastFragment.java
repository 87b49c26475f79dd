/*
 * Shows a titled list of loan categories fetched from the server and opens a detail screen for the
 * tapped entry. onCreateView inflates the layout once, binds the title and list, makes the
 * adapter, starts the request and then attaches the click listener. The request may deliver a
 * cached body and then a network body, and both are parsed the same way and handed to the adapter.
 * Tapping a row sends that row's FastBean to FastDetailActivity.
 */
package com.system.qmqb.fragment;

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
import com.system.qmqb.activity.FastDetailActivity;
import com.system.qmqb.adapter.FastAdapter;
import com.system.qmqb.bean.FastBean;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 *         极速贷款
 */
public class FastFragment extends Fragment {

    TextView tv_title;
    ListView lv_fast;
    FastAdapter adapter;

    /**
     * The adapter must exist before loadData, because both response callbacks call
     * adapter.setBeans.
     */
    private void addAction() {
        adapter = new FastAdapter(getActivity());
        lv_fast.setAdapter(adapter);
    }

    private void initListener() {
        lv_fast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's item is cast to FastBean, so the adapter's items must be FastBean
                // objects.
                FastBean fastBean = (FastBean) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), FastDetailActivity.class);
                // The bean goes to the detail screen as the extra named "fast".
                intent.putExtra("fast", fastBean);
                startActivity(intent);
            }
        });
    }

    private void initView(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("极速贷款");
        lv_fast = (ListView) view.findViewById(R.id.lv_fast);
    }

    /**
     * Requests the category list with a cache mode that serves any stored copy first and then asks
     * the network.
     */
    private void loadData() {
        HttpClient.get("https://api.loanapp.example/api/loan/category/list").tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new NetworkCallback<String>(getActivity(), String.class, null) {

            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
                // A null cached body is skipped, a non-200 status is ignored silently, and bad
                // JSON is only printed; in each case the list keeps its old rows.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.getInt("statusCode");
                        if (statusCode == 200) {
                            Gson gson = new Gson();
                            TypeToken<List<FastBean>> typeToken = new TypeToken<List<FastBean>>() {
                            };
                            // The data array is turned back into a string so Gson can map it to a
                            // List of FastBean through the TypeToken.
                            List<FastBean> beans = gson.fromJson(jsonObject.getJSONArray("data").toString(), typeToken.getType());
                            adapter.setBeans(beans);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                // Parses the network reply the same way as the cached one, so fresh data reaches
                // the adapter through the same setBeans call.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.getInt("statusCode");
                        if (statusCode == 200) {
                            Gson gson = new Gson();
                            TypeToken<List<FastBean>> typeToken = new TypeToken<List<FastBean>>() {
                            };
                            List<FastBean> beans = gson.fromJson(jsonObject.getJSONArray("data").toString(), typeToken.getType());
                            adapter.setBeans(beans);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Keeps the inflated layout so that onCreateView can reuse it.
     */
    View myView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (myView == null) {
            myView = inflater.inflate(R.layout.fragment_fast, container, false);
        } else {
            // The reused view is removed from its old parent, since a view that already has a
            // parent cannot be added to another.
            ViewParent parent = myView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(myView);
            }
        }
        // Every call rebinds the views, creates a new adapter and fetches again; the listener is
        // attached last, once the adapter exists for it to read.
        initView(myView);
        addAction();
        loadData();
        initListener();
        return myView;
    }

}
