/*
 * OkHttp interceptor that logs each call at debug level and returns the response unchanged.
 */
package com.system.xm.http.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 记录每个请求的地址、响应码和耗时
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The elapsed time covers the call until proceed returns the response, not the later
        // reading of its body.
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        Log.d("RequestInterceptor", request.method() + " " + request.url() + " -> " + response.code()
                + " (" + (System.currentTimeMillis() - start) + " ms)");
        return response;
    }
}
