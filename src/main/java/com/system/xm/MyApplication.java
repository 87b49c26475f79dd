package com.system.xm;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.b.a.a.a.b.c;
import com.b.a.b.a.d;
import com.b.a.b.c.b;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.system.qmqb.R;
import com.system.xm.http.client.HttpClient;
import com.system.xm.http.interceptor.RequestInterceptor;
import com.system.xm.http.params.HeaderMap;
import com.system.xm.http.params.RequestParams;
import com.system.xm.model.AppState;

public class MyApplication extends Application {
	public static d_2 imageLoader;
	c_2 displayOptions;
	public static c_2 longDisplayOptions;

	private void initImageLoader() {
		imageLoader = d_2.a();

		// 普通图片的显示配置
        displayOptions = new c_2.a_2()
				.b(R.drawable.load_fail)
				.c(R.drawable.load_fail)
				.a(R.drawable.load_ing)
				.b(true)
				.c(true)
				.d(true).a(d.IN_SAMPLE_INT)
				.d(0)
			    .a(true)
			    .a(new b(1000)).a();


		e_2 config = new e_2.a_2(getApplicationContext())

				.b(3)
				.a()
				.c(50 * 1024 * 1024)
				.d(200)
				.a(new c())
				.a(displayOptions)
				.b();

		imageLoader.a(config);
	}

	public void initLongDisplayOptions(){
		// 长图的显示配置
		longDisplayOptions = new c_2.a_2()
				.b(R.drawable.load_fail_long)
				.c(R.drawable.load_fail_long)
				.a(R.drawable.load_ing_long)
				.b(true)
				.c(true)
				.d(true).a(d.IN_SAMPLE_INT)
				.d(0)
				.a(true)
				.a(new b(1000)).a();
	}

	public void initHttpClient(){
		HeaderMap headers = new HeaderMap();
		headers.put("commonHeaderKey1","commonHeaderValue1");
		headers.put("commonHeaderKey2","commonHeaderValue2");

		RequestParams params = new RequestParams();
		params.put("commonParamsKey1", "commonParamsValue1");
		params.put("commonParamsKey2", "这里支持中文参数");

		if(AppState.getCustomer()!=null){
			params.put("tokenid",AppState.getCustomer().getTokenId()+"");
		}


		HttpClient.init(this);
		HttpClient.getInstance()
				.debug("OkHttpUtils")
				.setReadTimeOut(10000)
				.setWriteTimeOut(10000)
				.setConnectTimeout(10000)
				.addInterceptor(new RequestInterceptor())
				.addCommonHeaders(headers);
	}

	@Override
	public void onCreate() {
		com.c.a.b.a(this, com.c.a.b.a_2.E_UM_NORMAL);
		initHttpClient();
		initImageLoader();
		initLongDisplayOptions();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		com.tencent.smtt.sdk.d.c(this);
		super.onCreate();
	}
}
