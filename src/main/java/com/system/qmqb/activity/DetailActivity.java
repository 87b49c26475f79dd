/*
 * Shows the details of one loan product. onCreate reads the product id and optional source fields
 * from the launching Intent and binds the views. It then starts two requests: one fetches the
 * detail and one records a page view. The fetched DetailBean is kept in detailBean and copied into
 * the image and text views. The submit button later reads that same field to open WebViewActivity
 * with the product's name and url, or opens LoginActivity when GloData holds no customer.
 */
package com.system.qmqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.xmqb.MyApplication;
import com.system.qmqb.R;
import com.system.qmqb.bean.DetailBean;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.util.TitleBarHelper;
import com.system.qmqb.widget.CircleImageView;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页面
 */
public class DetailActivity extends BaseActivity {
    ScrollView sv;
    CircleImageView iv_img;
    TextView tv_name;
    TextView tv_applyCount;
    TextView tv_monthRate;
    TextView tv_amount;
    TextView tv_deadline;
    TextView tv_conditionDesc;
    TextView tv_auditDesc;
    TextView tv_description;
    Button btn_subimt;
    DetailBean detailBean;
    /**
     * Falls back to 0 when the Intent has no "id" extra, and loadData and addLook then both send
     * 0.
     */
    int id = 0;
    /**
     * The three from* fields stay null when the launching Intent lacks them, and addLook then
     * leaves that key out of its request.
     */
    String fromCategoryId;
    String fromPageName;
    String fromTagId;

    /**
     * 用户点击数
     */
    private void addLook() {
        // Form for the page-view record: dataId is the product id as text and flag is always "1".
        RequestParams params = new RequestParams();
        params.put("dataId",id+"");
        params.put("flag","1");
        // Only the non-null source fields are added, so the request carries between two and five
        // keys.
        if(fromPageName!=null){
            params.put("fromPageName",fromPageName);
        }
        if(fromCategoryId!=null){
            params.put("fromCategoryId",fromCategoryId);
        }
        if(fromTagId!=null){
            params.put("fromTagId",fromTagId);
        }

        Log.v("params",params.toString());
        // Both callback hooks are empty, so the server's reply is ignored. This call passes null
        // where loadData passes a loading text.
        HttpClient.post("https://api.service.example/api/pv/save").tag(this).params(params).execute(new NetworkCallback<String>(this, String.class, null) {
            @Override
            public void onCacheResponse(boolean fromCache, String s, Request request, Response response) {

            }

            @Override
            public void onResponse(boolean fromCache, String s, Request request, Response response) {

            }
        });
    }

    /**
     * 监听
     */
    private void initListener() {
        btn_subimt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check comes first. A logged-in user whose detailBean is still null,
                // because the fetch failed or has not answered, gets a toast instead of
                // navigation.
                if(GloData.getCustomerDTO() == null){
                    Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    if (detailBean==null){
                        ToastShow("获取数据失败,请检查网络");
                    }else {
                        Intent intent = new Intent(DetailActivity.this,WebViewActivity.class);
                        intent.putExtra("name",detailBean.name);
                        intent.putExtra("url",detailBean.url);
                        startActivity(intent);
                    }
                }

            }
        });
    }

    /**
     * 视图
     */
    private void initView() {
        sv = (ScrollView) findViewById(R.id.sv);
        iv_img = (CircleImageView) findViewById(R.id.iv_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_applyCount = (TextView) findViewById(R.id.tv_applyCount);
        tv_monthRate = (TextView) findViewById(R.id.tv_monthRate);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_deadline = (TextView) findViewById(R.id.tv_deadline);
        tv_conditionDesc = (TextView) findViewById(R.id.tv_conditionDesc);
        tv_auditDesc = (TextView) findViewById(R.id.tv_auditDesc);
        tv_description = (TextView) findViewById(R.id.tv_description);
        btn_subimt = (Button) findViewById(R.id.btn_subimt);
    }

    /**
     * 加载数据
     */
    private void loadData(int id) {
        // The product id is appended to the path; for example, id 12 ends the path with
        // "/details/12".
        String url = "https://api.service.example/api/loan/details/"+id;
        // NO_CACHE means only the network answer matters, which is why onCacheResponse is left
        // empty.
        HttpClient.get(url).tag(this).cacheMode(CacheMode.NO_CACHE).execute(new NetworkCallback<String>(this, String.class, "加载中...") {
            @Override
            public void onCacheResponse(boolean fromCache, String s, Request request, Response response) {

            }

            @Override
            public void onResponse(boolean fromCache, String s, Request request, Response response) {
                try {
                    // The reply is an envelope with statusCode, data and message. A JSONException,
                    // such as a non-JSON body or a missing statusCode, is only printed, which
                    // leaves the scroll view and detailBean unchanged.
                    JSONObject object = new JSONObject(s);
                    int code = object.getInt("statusCode");
                    Gson gson = new Gson();
                    if(code==200){
                        // The scroll view is made visible only after a 200 response.
                        sv.setVisibility(View.VISIBLE);
                        String data = object.getString("data");
                        TypeToken<DetailBean> typeToken = new TypeToken<DetailBean>() {};
                        // "data" is read back as a JSON string and then mapped onto DetailBean by
                        // Gson.
                        detailBean = gson.fromJson(data, typeToken.getType());
                        updataView(detailBean);
                    }else{
                        ToastShow(object.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新视图
     */
    private void updataView(DetailBean bean) {
        // Stores the bean again, so the submit button targets whatever bean was displayed last.
        detailBean = bean;
        MyApplication.imageLoader.displayImage(bean.img,iv_img);
        tv_name.setText(bean.name);
        // Numbers are joined into label text; for example, applyCount 35 shows as "申请人数:35人".
        tv_applyCount.setText("申请人数:"+bean.applyCount+"人");
        tv_monthRate.setText("参考月息:"+bean.monthRate);
        tv_amount.setText("贷款范围:"+bean.amount);
        tv_deadline.setText("期限范围:"+bean.deadline);
        tv_conditionDesc.setText(bean.conditionDesc);
        tv_auditDesc.setText(bean.auditDesc);
        tv_description.setText(bean.description);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        TitleBarHelper titleBar = new TitleBarHelper(this);
        titleBar.setTitle("产品详情",null);
        Intent intent = getIntent();
        id = intent.getIntExtra("id",0);
        fromCategoryId = intent.getStringExtra("fromCategoryId");
        fromPageName = intent.getStringExtra("fromPageName");
        fromTagId = intent.getStringExtra("fromTagId");
        // Views must be bound before loadData, because its callback writes into them.
        initView();
        loadData(id);
        addLook();
        initListener();
    }
}
