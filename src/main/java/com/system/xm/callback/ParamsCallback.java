package com.system.xm.callback;

import com.system.xm.http.callback.AbstractCallback;
import com.system.xm.http.request.AbstractRequestBuilder;

/**
 * 添加公共请求头和请求参数
 */
public abstract class ParamsCallback<T> extends AbstractCallback<T> {
    @Override
    public void prepare(AbstractRequestBuilder builder) {
        super.prepare(builder);

        builder.addHeader("CallBackHeaderKey1", "CallBackHeaderValue1")
                .addHeader("CallBackHeaderKey2", "CallBackHeaderValue2")
                .addParam("CallBackParamsKey1", "CallBackParamsValue1")
                .addParam("CallBackParamsKey2", "CallBackParamsValue1")
                .addParam("token", "YOUR_TOKEN");
    }
}
