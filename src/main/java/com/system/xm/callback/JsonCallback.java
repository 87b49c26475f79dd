/*
 * Turns the HTTP response body into the callback's result type. It inherits request setup from the
 * signing and parameter layers above it, so subclasses get both.
 */
package com.system.xm.callback;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * JSON
 */
public abstract class JsonCallback<T> extends SignedCallback<T> {

    /**
     * Target type. When it is String, the body is returned as raw text; any other class is filled
     * from the JSON by Gson.
     */
    private Class<T> clazz;
    private Type genericType;

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T parseResponse(Response response) throws IOException {
        T t = null;
        // The body is read once here. An empty or missing body text skips parsing, and the method
        // returns null.
        String string = response.body().string();
        if (!TextUtils.isEmpty(string)) {
            // only a body that is just "fail" is a failure; the word inside a JSON reply is data
            if (string.equals("fail")) {
                throw new IllegalStateException("fail");
            }
            if (clazz == String.class) {
                t = (T) string;
            } else if (clazz != null) {
                t = new Gson().fromJson(string, clazz);
            } else if (genericType != null) {
                t = new Gson().fromJson(string, genericType);
            }
        }

        return t;
    }
}
