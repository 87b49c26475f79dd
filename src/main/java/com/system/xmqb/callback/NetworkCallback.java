/*
 * Adds a connectivity check and an optional spinner dialog on top of the signed, Gson-parsing
 * callback. The constructor checks the network: offline shows a toast, and online with a non-null
 * title builds the dialog without showing it. configure shows the dialog after the parent classes
 * have added the common params and the signature, and onFinish dismisses it. Overrides must call
 * super to keep this pairing. A null title means there is no dialog at all.
 */
package com.system.xmqb.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;
import android.widget.Toast;

import com.system.qmqb.http.request.HttpRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class NetworkCallback<T> extends GsonCallback<T> {

    private ProgressDialog progressDialog;

    public NetworkCallback(Activity activity, Class<T> clazz, String title) {
        super(clazz);
        // This only warns; nothing in this constructor stops the request from being made
        // afterwards.
        if (!isNetworkAvailable(activity)) {
            Toast.makeText(activity, "当前网路不可用", Toast.LENGTH_SHORT).show();
        } else {
            if (title != null) {
                showProgressDialog(activity, title);
            }
        }
    }

    private void showProgressDialog(Activity activity, String title) {
        progressDialog = new ProgressDialog(activity);
        // requestWindowFeature has to be called before the dialog is shown, which is why the
        // dialog is built here and show() waits for configure.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(title);
    }

    /**
     * 准备请求的时候回调
     */
    @Override
    public void configure(HttpRequest builder) {
        super.configure(builder);
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 请求结束后回调
     */
    @Override
    public void onFinish(boolean isFromCache, T data, Call call, Response response, Exception e) {
        super.onFinish(isFromCache, data, call, response, e);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when the
     * connectivity service is missing, the info array is null, or no entry is connected. Each
     * entry's state and type name are printed along the way.
     */
    public boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对像（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对像
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
