/*
 * Turns the response body into T. A String target gets the raw text and any other class goes
 * through Gson. An empty body yields null, so subclasses receive only the parsed value.
 */
package com.system.xmqb.callback;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class GsonCallback<T> extends SignedCallback<T> {

    private Class<T> clazz;

    private Type type;

    public GsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T parseResponse(Response response) throws IOException {
        T data = null;
        // string() reads the whole body at once, and an OkHttp body can be consumed only once, so
        // nothing else here reads it again.
        String result = response.body().string();
        if (!TextUtils.isEmpty(result)) {
            // only a body that is just "fail" is a failure; the word inside a JSON reply is data
            if (result.equals("fail")) {
                throw new IllegalStateException("fail");
            }
            // This compares by identity, so only a callback built with String.class skips Gson;
            // that keeps the unchecked cast to T valid.
            if (clazz == String.class) {
                data = (T) result;
            } else if (clazz != null) {
                data = new Gson().fromJson(result, clazz);
            } else if (type != null) {
                data = new Gson().fromJson(result, type);
            }
        }
        return data;
    }
}
