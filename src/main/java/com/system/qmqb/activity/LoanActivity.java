/*
 * Shows recommended loans in a list fetched from the loan-recommendation endpoint in a cache-first
 * mode. onCreate finds the list, attaches a LoanAdapter and starts the request. A cached copy and
 * the network result go through the same parsing, and each one replaces the adapter's loans when
 * its statusCode is 200.
 */
package com.system.qmqb.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.adapter.LoanAdapter;
import com.system.qmqb.bean.LoanList;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.HttpRequest;
import com.system.qmqb.util.TitleBarHelper;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示贷款
 */
public class LoanActivity extends BaseActivity {

    ListView lv_data;
    LoanAdapter adapter;


    private void initListener() {


    }

    /**
     * Must run before loadData, since both callbacks write into adapter.
     */
    private void addAction() {
        adapter = new LoanAdapter(this);
        lv_data.setAdapter(adapter);
    }

    private void initView() {
        lv_data = (ListView) findViewById(R.id.lv_data);

    }

    /**
     * Requested with FIRST_CACHE_THEN_REQUEST and a loading text for the callback. The callback
     * handles both a cached copy and the network result.
     */
    private void loadData() {
        HttpRequest request = HttpClient
                .get("https://api.loanapp.example/api/general/loanRecommend").tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new NetworkCallback<String>(this, String.class, "加载中...") {

            @Override
            public void onResponse(boolean isFromCache, String result,
                                   Request request, Response response) {
                // A null body or a statusCode other than 200 leaves the adapter's current loans
                // untouched. A body without statusCode or data throws JSONException, which is only
                // printed.
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("statusCode") == 200) {

                            Gson gson = new Gson();
                            JSONArray array = object.getJSONArray("data");
                            List<LoanList> loans;
                            TypeToken<List<LoanList>> token = new TypeToken<List<LoanList>>() {
                            };
                            // The whole data array is deserialized at once into a list of
                            // LoanList, using a TypeToken to carry the generic list type.
                            loans = gson.fromJson(array.toString(), token.getType());
                            adapter.setLoans(loans);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }

            @Override
            public void onCacheResponse(boolean isFromCache, String cacheData,
                                        Request request, Response response) {

                // The same parsing as onResponse, applied to the stored copy, so cached data can
                // fill the list too.
                if (cacheData != null) {
                    try {
                        JSONObject object = new JSONObject(cacheData);
                        if (object.getInt("statusCode") == 200) {

                            Gson gson = new Gson();
                            JSONArray array = object.getJSONArray("data");
                            List<LoanList> loans;
                            TypeToken<List<LoanList>> token = new TypeToken<List<LoanList>>() {
                            };
                            loans = gson.fromJson(array.toString(), token.getType());
                            adapter.setLoans(loans);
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
        setContentView(R.layout.activity_loan);

        new TitleBarHelper(this).setTitle("贷款推荐", null);

        // lv_data must be found before addAction sets its adapter, and the adapter must exist
        // before loadData's callbacks use it.
        initView();
        addAction();
        loadData();
        initListener();
    }

}
