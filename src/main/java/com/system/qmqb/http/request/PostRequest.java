/*
 * Builds a POST request. Without files the text parameters become a URL-encoded form. As soon as
 * one file is added, the body switches to multipart/form-data carrying both the text fields and
 * the files.
 */
package com.system.qmqb.http.request;

import com.system.qmqb.http.client.HttpClient;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST 请求：表单，有文件时为 multipart
 */
public class PostRequest extends HttpRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest addFile(String key, File file) {
        params.put(key, file);
        return this;
    }

    @Override
    public Request buildRequest() {
        RequestBody body;
        // The choice depends only on files: {name=a} alone sends "name=a" as a form body, while
        // adding addFile("img", f) sends name and img as separate parts.
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    form.add(entry.getKey(), value);
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), value);
                }
            }
            for (Map.Entry<String, File> entry : params.fileParamsMap.entrySet()) {
                File file = entry.getValue();
                // Each file part uses the parameter key as field name, the file's own name as
                // filename, and a generic binary type; the file is read when the body is written,
                // so it must still exist then.
                multipart.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            body = multipart.build();
        }
        // Headers and tag come from requestBuilder in the base class.
        return requestBuilder().url(HttpClient.resolve(url)).post(body).build();
    }
}
