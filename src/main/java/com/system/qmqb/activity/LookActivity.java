/*
 * Shows the customer's browse history as a list fetched once when the screen opens, or an
 * empty-state panel when that list is empty. A separate link opens the loan screen. loadData runs
 * after initView, because its callback writes to lv_data and ll_nodata.
 */
package com.system.qmqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.adapter.LookAdapter;
import com.system.qmqb.bean.LookBean;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.request.GetRequest;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.TitleBarHelper;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览记录
 */
public class LookActivity extends BaseActivity {

    ListView lv_data;
    LookAdapter adapter;
    LinearLayout ll_nodata;
    TextView tv_loan;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look);
        TitleBarHelper titleBar = new TitleBarHelper(this);

        titleBar.setTitle("浏览记录", null);

        initView();
        addAction();
        loadData();
        initListner();
    }

    private void initView() {
        lv_data = (ListView) findViewById(R.id.lv_data);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        tv_loan=(TextView)findViewById(R.id.tv_loan);
    }

    private void addAction() {

    }

    private void loadData() {
        GetRequest request = HttpClient.get("https://api.app.example/api/loan/browse/history");
        // The third argument passes a loading text to NetworkCallback. No cacheMode is set here,
        // unlike the login and code requests.
        request.tag(this).execute(new NetworkCallback<String>(this, String.class, "加载中...") {
            @Override
            public void onCacheResponse(boolean isFromCache, String cacheData, Request request, Response response) {
            }

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                // A null result, a statusCode other than 200, or malformed JSON leaves both views
                // as the layout set them.
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int statusCode = object.getInt("statusCode");
                        if (statusCode == 200) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            Gson gson = new Gson();
                            TypeToken<List<LookBean>> token = new TypeToken<List<LookBean>>() {
                            };
                            // The data array is turned back into a string and mapped to a list of
                            // LookBean. An empty array shows ll_nodata instead of the list.
                            List<LookBean> looks = gson.fromJson(jsonArray.toString(), token.getType());
                            if (looks.size() > 0) {
                                // A new adapter is built from the fetched list each time data
                                // arrives.
                                adapter = new LookAdapter(LookActivity.this, looks);
                                lv_data.setAdapter(adapter);
                                lv_data.setVisibility(View.VISIBLE);
                                ll_nodata.setVisibility(View.GONE);
                            }else{
                                lv_data.setVisibility(View.GONE);
                                ll_nodata.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void initListner() {

        // A row is a day (LookBean): its loans open from their own rows (LookAdapter2), and a tap
        // on the day itself opens nothing.

        tv_loan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_loan opens LoanActivity with no extras.
                Intent intent = new Intent(LookActivity.this, LoanActivity.class);
                startActivity(intent);
            }
        });



    }
}
