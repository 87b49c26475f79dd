/*
 * Lists loan categories fetched from the server and opens a detail screen for the one tapped. The
 * request asks for cache first, then network. The cache callback and the response callback parse
 * the same JSON shape and both hand a statusCode 200 list to the adapter. Tapping a row passes its
 * InfoItem to FastDetailActivity under the extra name "fast".
 */
package com.system.xmqb.fragment;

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
import com.system.xmqb.activity.FastDetailActivity;
import com.system.xmqb.adapter.FastListAdapter;
import com.system.xmqb.bean.InfoItem;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.request.GetRequest;
import com.system.qmqb.http.client.HttpClient;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FastLoanFragment
        extends Fragment {
    /**
     * Kept across view recreation; the list is still rebound and reloaded on each onCreateView.
     */
    View rootView;
    ListView listView;
    TextView titleView;
    FastListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fast, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        // Order matters: bindViews finds the list, initAdapter attaches the adapter that the load
        // callbacks fill, and the click listener reads items back from that adapter.
        bindViews(rootView);
        initAdapter();
        loadCategories();
        initItemClickListener();
        return rootView;
    }

    private void initItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's item at the tapped position must be an InfoItem. For this putExtra
                // call to compile, InfoItem has to be Serializable or Parcelable.
                InfoItem item = (InfoItem) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), FastDetailActivity.class);
                intent.putExtra("fast", item);
                startActivity(intent);
            }
        });
    }

    private void bindViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText("极速贷款");
        listView = (ListView) rootView.findViewById(R.id.lv_fast);
    }

    private void initAdapter() {
        adapter = new FastListAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private void loadCategories() {
        GetRequest req = HttpClient.get("https://api.loanapp.example/api/loan/category/list")
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        // The null title means no progress dialog is shown, though the offline toast can still
        // appear.
        req.execute(new NetworkCallback<String>(getActivity(), String.class, null) {
            @Override
            public void onCacheResponse(boolean isCache, String data, Request request, Response response) {
                // A null payload, a status other than 200, or a JSONException leaves the current
                // list untouched, since setItems is not called; the exception is only printed.
                if (data != null) {
                    try {
                        JSONObject result = new JSONObject(data);
                        int statusCode = result.getInt("statusCode");
                        if (statusCode == 200) {
                            Gson gson = new Gson();
                            TypeToken<List<InfoItem>> typeToken = new TypeToken<List<InfoItem>>() {
                            };
                            // The "data" array is turned back into text so Gson can map it onto a
                            // List<InfoItem>. The TypeToken subclass keeps the element type that
                            // erasure would otherwise lose.
                            List<InfoItem> infoItems = gson.fromJson(result.getJSONArray("data").toString(), typeToken.getType());
                            adapter.setItems(infoItems);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(boolean isCache, String data, Request request, Response response) {
                if (data != null) {
                    try {
                        JSONObject result = new JSONObject(data);
                        int statusCode = result.getInt("statusCode");
                        if (statusCode == 200) {
                            Gson gson = new Gson();
                            TypeToken<List<InfoItem>> typeToken = new TypeToken<List<InfoItem>>() {
                            };
                            List<InfoItem> infoItems = gson.fromJson(result.getJSONArray("data").toString(), typeToken.getType());
                            adapter.setItems(infoItems);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

}
