/*
 * Adds two fixed headers and three fixed request params, one of them named token, to the request
 * builder in configure. The base callback's configure runs first. SignedCallback calls this
 * configure before it signs, so these params are already in place by then.
 */
package com.system.xmqb.callback;

import com.system.xmqb.http.callback.BaseCallback;
import com.system.qmqb.http.request.HttpRequest;

/**
 * 将一些公共的公参，例如token信息等等，在这里回调中添加实现，具体的业务Callback继承该类即可
 */
public abstract class CommonParamsCallback<T> extends BaseCallback<T> {

    @Override
    public void configure(HttpRequest builder) {
        super.configure(builder);
        builder
                .addHeader("CallBackHeaderKey1", "CallBackHeaderValue1")
                .addHeader("CallBackHeaderKey2", "CallBackHeaderValue2")
                .addParam("CallBackParamsKey1", "CallBackParamsValue1")
                .addParam("CallBackParamsKey2", "CallBackParamsValue1")
                .addParam("token", "YOUR_TOKEN");
    }
}
