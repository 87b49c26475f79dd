/*
 * Sets up process-wide services once, when the application starts: the analytics scenario, the
 * shared HTTP client, the image loader with two sets of display options, push messaging and the X5
 * web environment. The display options are kept in public static fields, so activities and
 * adapters can pass them to the shared ImageLoader without building them again. onCreate runs
 * these setup steps in a fixed order and calls the superclass last. Both option sets show
 * placeholder images while loading and on failure, cache images in memory and on disk, and fade
 * each image in over one second.
 */
package com.system.xmqb;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.system.qmqb.R;
import com.system.xmqb.bean.AppData;
import com.system.qmqb.http.client.HttpClient;
import com.system.xmqb.http.model.RequestHeaders;
import com.system.qmqb.http.model.RequestParams;
import com.system.xmqb.http.option.ClientOption;

public class MyApplication extends Application {
    /**
     * Shared ImageLoader singleton, assigned in initImageLoader; it stays null until onCreate has
     * reached that step.
     */
    public static ImageLoader imageLoader;
    /**
     * Options for normal images; they are also installed as the loader's default display options.
     */
    public static DisplayImageOptions displayOptions;
    /**
     * The same settings as displayOptions, but with the "long" placeholder drawables; built by
     * initLongLoadOptions.
     */
    public static DisplayImageOptions longLoadOptions;


    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.load_fail)
                .showImageOnFail(R.drawable.load_fail)
                .showImageOnLoading(R.drawable.load_ing)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).delayBeforeLoading(0)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();
        // The disk cache is capped at 50 MB (50 * 1024 * 1024 = 52,428,800 bytes) and 200 files,
        // with file names hashed by MD5. Memory holds only one decoded size per image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(200)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).defaultDisplayImageOptions(displayOptions).build();

        // The loader is configured only here, so any code that uses imageLoader depends on
        // onCreate having passed this point.
        imageLoader.init(config);
    }
    public void initLongLoadOptions() {
        longLoadOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.load_fail_long)
                .showImageOnFail(R.drawable.load_fail_long)
                .showImageOnLoading(R.drawable.load_ing_long)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).delayBeforeLoading(0)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();
    }

    public void initHttpClient() {
        RequestHeaders headers = new RequestHeaders();
        // These headers are handed to the shared client through addCommonHeaders further down.
        headers.put("commonHeaderKey1", "commonHeaderValue1");
        headers.put("commonHeaderKey2", "commonHeaderValue2");

        RequestParams params = new RequestParams();
        params.put("commonParamsKey1", "commonParamsValue1");
        params.put("commonParamsKey2", "这里支持中文参数");

        // tokenid is filled in only when a customer is already stored; the customer's id is
        // converted to text.
        if(AppData.getCustomer()!=null)
            params.put("tokenid",AppData.getCustomer().getId()+"");
        // The client is initialised with the application before its shared instance gets 10-second
        // connect, read and write timeouts and the common headers.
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
        // Analytics is given the normal scenario before any of the other services start.
        MobclickAgent.setScenarioType(this,MobclickAgent.EScenarioType.E_UM_NORMAL);
        initHttpClient();
        initImageLoader();
        initLongLoadOptions();
        // Debug mode is set before the push service is initialised.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        com.tencent.smtt.sdk.QbSdk.initX5Environment(this, null);
        super.onCreate();
    }
}
