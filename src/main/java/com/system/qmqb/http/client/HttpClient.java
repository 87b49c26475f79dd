/*
 * A lazily created singleton holds shared settings and builds one OkHttpClient on demand,
 * discarding it whenever a timeout, the option or the interceptor list changes so the next call
 * rebuilds it. execute is the central path: it merges the common headers into the request, lets
 * the callback adjust it, builds the OkHttp request, optionally posts a cached body, then enqueues
 * the network call. Callback methods run on the main thread through one Handler, while a network
 * body is parsed on OkHttp's worker thread. init must run first for caching, because the cache
 * file needs the stored application context.
 */
package com.system.qmqb.http.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.system.qmqb.cache.CacheMode;
import com.system.qmqb.http.request.GetRequest;
import com.system.qmqb.http.request.HttpRequest;
import com.system.qmqb.http.request.PostRequest;
import com.system.xmqb.http.callback.BaseCallback;
import com.system.xmqb.http.model.RequestHeaders;
import com.system.xmqb.http.option.ClientOption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求入口。系统属性 api.base(如 http://127.0.0.1:8080)设置时，所有请求都发往它，路径和查询串不变。
 */
public class HttpClient {

    private static HttpClient instance;

    /**
     * Application context from init; while it is null, cache reads and writes are skipped.
     */
    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RequestHeaders commonHeaders = new RequestHeaders();
    private ClientOption option = new ClientOption();
    private String logTag;
    /**
     * Milliseconds, 10 seconds each by default, applied when client() next builds the client.
     */
    private long timeout = 10000, readTimeout = 10000, writeTimeout = 10000;
    private final List<Interceptor> interceptors = new ArrayList<>();
    /**
     * Built lazily by client(); null means not yet built or stale after a setter.
     */
    private OkHttpClient okHttpClient;

    public static void init(Context context) {
        // The application context keeps an activity from being held for the singleton's lifetime.
        getInstance().context = context.getApplicationContext();
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** 按 api.base 改写请求地址 */
    public static HttpUrl resolve(String url) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL.
        HttpUrl httpUrl = HttpUrl.get(url);
        String base = System.getProperty("api.base");
        if (base == null || base.isEmpty()) {
            return httpUrl;
        }
        HttpUrl baseUrl = HttpUrl.get(base);
        // Only scheme, host and port are swapped: path, query and fragment stay, any path in the
        // base is ignored, and a base without a port takes its scheme's default, 80 for http.
        return httpUrl.newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).build();
    }

    public HttpClient setLogTag(String logTag) {
        this.logTag = logTag;
        return this;
    }

    public HttpClient setTimeout(long timeout) {
        this.timeout = timeout;
        // Dropping the built client makes the next client() call rebuild it with the new value.
        okHttpClient = null;
        return this;
    }

    public HttpClient setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        okHttpClient = null;
        return this;
    }

    public HttpClient setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        okHttpClient = null;
        return this;
    }

    public HttpClient setOption(ClientOption option) {
        this.option = option;
        okHttpClient = null;
        return this;
    }

    public HttpClient addCommonHeaders(RequestHeaders headers) {
        // These accumulate across calls, and execute copies them onto each request before the
        // callback's configure runs.
        commonHeaders.put(headers);
        return this;
    }

    public HttpClient addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        okHttpClient = null;
        return this;
    }

    /**
     * synchronized so that two threads never build two clients at once.
     */
    private synchronized OkHttpClient client() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Interceptors are copied at build time, so one added later needs the rebuild that
            // addInterceptor triggers.
            builder.interceptors().addAll(interceptors);
            // The option doubles as the cookie jar, so replacing it through setOption changes
            // cookie handling on the next build.
            okHttpClient = builder
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .cookieJar(option)
                    .build();
        }
        return okHttpClient;
    }

    /** 执行请求：回调前置处理，按缓存方式先回调缓存，再异步请求网络，结果都回到主线程 */
    public <T> void execute(HttpRequest<?> httpRequest, final BaseCallback<T> callback) {
        // The URL plus the params sorted by TreeMap, so the same params in any order share one
        // entry: params b=2 and a=1 give the URL, a question mark and {a=1, b=2}. Headers and body
        // are not part of the key.
        final String cacheKey = httpRequest.getUrl() + "?" + new TreeMap<>(httpRequest.getParams().urlParamsMap);
        final boolean useCache = httpRequest.getCacheMode() == CacheMode.FIRST_CACHE_THEN_REQUEST;
        // Copied before configure runs, so the callback sees the request with them already set.
        for (Map.Entry<String, String> entry : commonHeaders.headersMap.entrySet()) {
            httpRequest.addHeader(entry.getKey(), entry.getValue());
        }
        callback.configure(httpRequest);
        final Request request = httpRequest.buildRequest();
        if (logTag != null) {
            Log.d(logTag, request.method() + " " + request.url());
        }
        // Only FIRST_CACHE_THEN_REQUEST reads the cache; the other modes neither read nor save it.
        final String cached = useCache ? readCache(cacheKey) : null;
        if (cached != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The cached string is wrapped in a synthetic 200 response with no content
                        // type, so parseResponse handles it the same way as network data.
                        T t = callback.parseResponse(new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                                .code(200).message("OK").body(ResponseBody.create(null, cached)).build());
                        // No onFinish follows the cache delivery; onFinish comes only after the
                        // network result.
                        callback.onCacheResponse(true, t, request, null);
                    } catch (Exception e) {
                        callback.onError(true, null, null, e);
                    }
                }
            });
        }
        // The network call is made even after a cache hit; the cache post was queued first, so the
        // callback gets onCacheResponse before onResponse or onError.
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException, so it reaches onError with the
                    // response attached.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    ResponseBody body = response.body();
                    // string() reads and closes the body, which can be read only once, hence the
                    // copy below.
                    String string = body.string();
                    if (useCache) {
                        // Saved before parsing, so a successful body that then fails to parse is
                        // still cached.
                        saveCache(cacheKey, string);
                    }
                    // The copy carries the buffered string under the original content type, so
                    // parseResponse and the callbacks can read the body again.
                    final Response copy = response.newBuilder().body(ResponseBody.create(body.contentType(), string)).build();
                    // Parsing runs here on the OkHttp thread; an exception goes to deliverError
                    // like a network failure.
                    final T t = callback.parseResponse(copy);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onResponse(false, t, request, copy);
                            } finally {
                                // The finally makes onFinish run even when onResponse throws.
                                callback.onFinish(false, t, call, copy, null);
                            }
                        }
                    });
                } catch (Exception e) {
                    deliverError(callback, call, response, e);
                }
            }
        });
    }

    /**
     * Both the error and the finish run on the main thread, and onFinish gets a null result.
     */
    private <T> void deliverError(final BaseCallback<T> callback, final Call call, final Response response, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onError(false, call, response, e);
                } finally {
                    callback.onFinish(false, null, call, response, e);
                }
            }
        });
    }

    private SharedPreferences cachePrefs() {
        // Null before init, so caching stays off until then.
        return context == null ? null : context.getSharedPreferences("http_cache", Context.MODE_PRIVATE);
    }

    private String readCache(String key) {
        SharedPreferences prefs = cachePrefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    private void saveCache(String key, String value) {
        SharedPreferences prefs = cachePrefs();
        if (prefs != null) {
            // apply writes asynchronously, but readCache in this process sees the value at once.
            prefs.edit().putString(key, value).apply();
        }
    }
}
