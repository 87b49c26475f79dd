package com.system.xmqb.callback;

import com.system.xmqb.http.callback.BaseCallback;
import com.system.xmqb.http.request.RequestBuilder;

/**
 * 将一些公共的公参，例如token信息等等，在这里回调中添加实现，具体的业务Callback继承该类即可
 */
public abstract class CommonParamsCallback<T> extends BaseCallback<T> {

    @Override
    public void configure(RequestBuilder builder) {
        super.configure(builder);
        builder
                .header("CallBackHeaderKey1", "CallBackHeaderValue1")
                .header("CallBackHeaderKey2", "CallBackHeaderValue2")
                .param("CallBackParamsKey1", "CallBackParamsValue1")
                .param("CallBackParamsKey2", "CallBackParamsValue1")
                .param("token", "YOUR_TOKEN");
    }
}
