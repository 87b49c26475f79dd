/*
 * Adds fixed headers and request parameters, including a token, to every request made with a
 * callback that extends this class. Subclasses that override configure must call super to keep
 * them.
 */
package com.system.xm.callback;

import com.system.xmqb.http.callback.BaseCallback;
import com.system.qmqb.http.request.HttpRequest;

/**
 * 添加公共请求头和请求参数
 */
public abstract class ParamsCallback<T> extends BaseCallback<T> {
    @Override
    public void configure(HttpRequest builder) {
        // The base setup runs first, and these entries are added on top of it.
        super.configure(builder);

        builder.addHeader("CallBackHeaderKey1", "CallBackHeaderValue1")
                .addHeader("CallBackHeaderKey2", "CallBackHeaderValue2")
                .addParam("CallBackParamsKey1", "CallBackParamsValue1")
                .addParam("CallBackParamsKey2", "CallBackParamsValue1")
                .addParam("token", "YOUR_TOKEN");
    }
}
