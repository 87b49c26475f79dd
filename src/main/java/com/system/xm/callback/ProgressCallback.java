/*
 * Shows a spinner dialog while a request runs, on top of JSON parsing. The constructor checks
 * connectivity. With no connected network it only shows a toast and creates no dialog. With a
 * network and a non-null message it builds the dialog but does not show it. configure, called when
 * the request is set up, shows the dialog, and onFinish dismisses it. A null message or no network
 * turns both steps into no-ops.
 */
package com.system.xm.callback;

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

/**
 * 请求时显示进度对话框
 */
public abstract class ProgressCallback<T> extends JsonCallback<T> {

    /**
     * Set only when the constructor found a network and received a message. Every use checks it
     * for null first.
     */
    private ProgressDialog progressDialog;

    public ProgressCallback(Activity activity, Class<T> clazz, String message) {
        super(clazz);

        if (!isNetworkAvailable(activity)) {
            Toast.makeText(activity, "当前网路不可用", Toast.LENGTH_SHORT).show();
        } else {
            if (message != null) {
                showProgress(activity, message);
            }
        }
    }

    private void showProgress(Activity activity, String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the dialog does not dismiss it, so it stays up until onFinish.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
    }

    @Override
    public void configure(HttpRequest builder) {
        super.configure(builder);

        // The isShowing check stops a repeated configure call from showing the dialog twice.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onFinish(boolean isFromCache, T result, Call call, Response response, Exception exception) {
        super.onFinish(isFromCache, result, call, response, exception);

        // Runs for both success and failure, so the dialog is closed whatever the outcome.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true as soon as any reported network is in the CONNECTED state. A missing
     * ConnectivityManager, or a null or empty network list, gives false. Each network's state and
     * type name are printed to standard output during the scan.
     */
    public boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接信息
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    System.out.println(i + "===状态===" + networkInfo[i].getState());
                    System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
