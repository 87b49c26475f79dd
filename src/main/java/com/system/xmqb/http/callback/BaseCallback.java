/*
 * configure, onCacheResponse and onFinish do nothing by default, and subclasses must supply
 * parseResponse and onResponse.
 */
package com.system.xmqb.http.callback;

import com.system.qmqb.http.request.HttpRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调的基类。除 parseResponse 在子线程外，其余回调都在主线程执行：
 * configure → (onCacheResponse) → onResponse 或 onError → onFinish
 */
public abstract class BaseCallback<T> {

    /** 请求发出前回调，可添加公共参数、签名或显示进度 */
    public void configure(HttpRequest builder) {
    }

    /** 子线程中把响应解析为 T */
    public abstract T parseResponse(Response response) throws IOException;

    /** 网络数据 */
    public abstract void onResponse(boolean isFromCache, T t, Request request, Response response);

    /** 缓存数据，仅 FIRST_CACHE_THEN_REQUEST 且有缓存时回调 */
    public void onCacheResponse(boolean isFromCache, T t, Request request, Response response) {
    }

    /** 请求失败或解析失败 */
    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
        // A null exception is skipped. An override that does not call super loses this stack-trace
        // print.
        if (e != null) {
            e.printStackTrace();
        }
    }

    /** 请求结束后总会回调 */
    public void onFinish(boolean isFromCache, T t, Call call, Response response, Exception e) {
    }
}
