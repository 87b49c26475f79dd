/*
 * Signs the request during configure, after the common params have been added by the parent. It
 * adds a random nonce and a timestamp in seconds, then joins all params, sorted by name, into a
 * key=value query. The result of SignUtils.sign on that query is put in as the sign param.
 */
package com.system.xmqb.callback;

import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.HttpRequest;
import com.system.xmqb.http.utils.SignUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SignedCallback<T> extends CommonParamsCallback<T> {
    private final static String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();

    private String randomNonce(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
            sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }


    /**
     * Copies into a TreeMap ordered by String.compareTo, which is case-sensitive:
     * "CallBackParamsKey1" sorts before "nonce" because upper-case letters come first.
     */
    private Map<String, List<String>> sortParams(ConcurrentHashMap<String, List<String>> urlParamsMap) {
        TreeMap<String, List<String>> requestParams = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String one, String other) {
                return one.compareTo(other);
            }
        });
        for (Map.Entry<String, List<String>> entry : urlParamsMap.entrySet()) {
            requestParams.put(entry.getKey(), entry.getValue());
        }
        return requestParams;
    }

    /**
     * 添加 nonce 和 timestamp，按参数名排序拼接后生成 sign
     */
    private void signParams(RequestParams params) {
        // nextInt(8) + 6 gives a nonce 6 to 13 characters long, each drawn from the 36 digits and
        // lower-case letters.
        params.put("nonce", randomNonce(random.nextInt(8) + 6));
        params.put("timestamp", System.currentTimeMillis() / 1000 + "");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : sortParams(params.urlParamsMap).entrySet()) {
            // Each value is a List and is appended through its toString(), e.g. a=[1]&b=[2].
            // "sign" is put only after this query is built, so it is not part of the signed text.
            query.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Drops the '&' that the loop leaves after the last pair.
        query.delete(query.length() - 1, query.length());
        params.put("sign", SignUtils.sign(query.toString()));
    }

    /**
     * 准备请求的时候回调
     */
    @Override
    public void configure(HttpRequest builder) {
        super.configure(builder);
        signParams(builder.getParams());
    }
}
