/*
 * Holds the text and file parameters of one request. GetRequest turns the text entries into a
 * query string and PostRequest turns them into a form or multipart body. HttpRequest.params merges
 * another instance in through put(RequestParams).
 */
package com.system.qmqb.http.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求参数：普通参数与上传文件
 */
public class RequestParams {

    /**
     * Each key maps to a list so one name can carry several values, but put(String, String) always
     * stores a one-element list and replaces any earlier value for that key.
     */
    public ConcurrentHashMap<String, List<String>> urlParamsMap = new ConcurrentHashMap<>();
    public LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A null key or value is dropped silently, since ConcurrentHashMap would reject a null
        // with an exception.
        if (key == null || value == null) {
            return;
        }
        List<String> values = new ArrayList<>();
        values.add(value);
        urlParamsMap.put(key, values);
    }

    public void put(String key, File file) {
        fileParamsMap.put(key, file);
    }

    public void put(RequestParams params) {
        // putAll copies the map entries, so both instances then share the same value lists and
        // File objects; keys already present are overwritten by the incoming ones.
        urlParamsMap.putAll(params.urlParamsMap);
        fileParamsMap.putAll(params.fileParamsMap);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : urlParamsMap.entrySet()) {
            if (sb.length() > 0) sb.append("&");
            // Only the first value of each key is printed, and files show only their name, e.g.
            // "a=1&photo=x.jpg".
            sb.append(entry.getKey()).append("=").append(entry.getValue().get(0));
        }
        for (Map.Entry<String, File> entry : fileParamsMap.entrySet()) {
            if (sb.length() > 0) sb.append("&");
            sb.append(entry.getKey()).append("=").append(entry.getValue().getName());
        }
        return sb.toString();
    }
}
