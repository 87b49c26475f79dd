/*
 * Ordered header map: entries keep insertion order, and putting an existing key again replaces its
 * value in place.
 */
package com.system.xmqb.http.model;

import java.util.LinkedHashMap;

/**
 * 请求头
 */
public class RequestHeaders {

    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A null key or value is dropped without error.
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    public void put(RequestHeaders headers) {
        headersMap.putAll(headers.headersMap);
    }
}
