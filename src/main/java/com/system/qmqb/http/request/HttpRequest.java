/*
 * Base of the chainable request builders: the setters store the url, tag, cache mode, parameters
 * and headers, subclasses turn them into an OkHttp Request in buildRequest, and execute hands the
 * whole object to the HttpClient singleton.
 */
package com.system.qmqb.http.request;

import com.system.qmqb.cache.CacheMode;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.xmqb.http.callback.BaseCallback;
import com.system.xmqb.http.model.RequestHeaders;

import okhttp3.Request;

/**
 * 请求的基类，链式设置后 execute 异步执行
 */
public abstract class HttpRequest<R extends HttpRequest<R>> {

    protected String url;
    protected Object tag;
    protected CacheMode cacheMode = CacheMode.DEFAULT;
    protected RequestParams params = new RequestParams();
    protected RequestHeaders headers = new RequestHeaders();

    public HttpRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        // R is the concrete subclass, so this unchecked cast lets chained calls keep returning
        // GetRequest or PostRequest.
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(RequestParams params) {
        // Merges into the existing parameters rather than replacing them, so earlier and later
        // addParam calls are kept unless a key repeats.
        this.params.put(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R addParam(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R addHeader(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public RequestParams getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    /** 用最终的参数构造请求 */
    public abstract Request buildRequest();

    /** 异步执行，结果回到主线程 */
    public <T> void execute(BaseCallback<T> callback) {
        HttpClient.getInstance().execute(this, callback);
    }

    protected Request.Builder requestBuilder() {
        // The tag set through tag() travels on the OkHttp request, where it can be read back from
        // the call.
        Request.Builder builder = new Request.Builder().tag(tag);
        for (java.util.Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
            // header() replaces any earlier value with the same name, so each key sends one value.
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder;
    }
}
