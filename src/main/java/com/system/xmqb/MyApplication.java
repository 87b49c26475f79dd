package com.system.xmqb;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.b.a.a.a.b.c;
import com.b.a.b.DisplayImageOptions;
import com.b.a.b.ImageLoader;
import com.b.a.b.ImageLoaderConfiguration;
import com.b.a.b.a.ImageScaleType;
import com.b.a.b.c.b;
import com.c.a.MobclickAgent;
import com.system.qmqb.R;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.http.client.HttpClient;
import com.system.xmqb.http.model.RequestHeaders;
import com.system.xmqb.http.model.RequestParams;
import com.system.xmqb.http.option.ClientOption;

public class MyApplication extends Application {
    public static ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    public static DisplayImageOptions longLoadOptions;


    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .b(R.drawable.load_fail)
                .c(R.drawable.load_fail)
                .a(R.drawable.load_ing)
                .b(true)
                .c(true)
                .d(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).d(0)
                .a(true)
                .a(new b(1000))
                .a();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .b(3)
                .a()
                .c(50 * 1024 * 1024)
                .d(200)
                .a(new c()).defaultDisplayImageOptions(displayOptions).b();

        imageLoader.init(config);
    }
    public void initLongLoadOptions() {
        longLoadOptions = new DisplayImageOptions.Builder()
                .b(R.drawable.load_fail_long)
                .c(R.drawable.load_fail_long)
                .a(R.drawable.load_ing_long)
                .b(true)
                .c(true)
                .d(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).d(0)
                .a(true)
                .a(new b(1000))
                .a();
    }

    public void initHttpClient() {
        RequestHeaders headers = new RequestHeaders();
        headers.put("commonHeaderKey1", "commonHeaderValue1");
        headers.put("commonHeaderKey2", "commonHeaderValue2");

        RequestParams params = new RequestParams();
        params.put("commonParamsKey1", "commonParamsValue1");
        params.put("commonParamsKey2", "这里支持中文参数");

        if(AppData.getCustomer()!=null)
            params.put("tokenid",AppData.getCustomer().getId()+"");
        HttpClient.init(this);
        HttpClient.getInstance()
                .setLogTag("OkHttpUtils")
                .setTimeout(10000)
                .setReadTimeout(10000)
                .setWriteTimeout(10000)
                .setOption(new ClientOption())
                .addCommonHeaders(headers);
    }

    @Override
    public void onCreate() {
        MobclickAgent.setScenarioType(this,MobclickAgent.EScenarioType.E_UM_NORMAL);
        initHttpClient();
        initImageLoader();
        initLongLoadOptions();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        com.tencent.smtt.sdk.d.c(this);
        super.onCreate();
    }
}
