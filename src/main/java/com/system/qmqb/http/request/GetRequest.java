/*
 * Builds a GET request whose query string carries every text parameter, with each value of a
 * multi-value key added as its own repeated pair; file parameters are ignored.
 */
package com.system.qmqb.http.request;

import com.system.qmqb.http.client.HttpClient;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET 请求，参数拼在查询串中
 */
public class GetRequest extends HttpRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public Request buildRequest() {
        // resolve turns the stored url into an HttpUrl, and addQueryParameter encodes each value
        // and appends it after any query the url already has.
        HttpUrl.Builder urlBuilder = HttpClient.resolve(url).newBuilder();
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                urlBuilder.addQueryParameter(entry.getKey(), value);
            }
        }
        return requestBuilder().url(urlBuilder.build()).get().build();
    }
}
