/*
 * Common base for the screens: it registers each new activity with the app manager, reports pause
 * and resume to the analytics agent, and offers a toast helper.
 */
package com.system.xm.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.system.qmqb.util.AppManager;
import com.system.qmqb.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
    /***
     * 显示吐司
     */
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    public void removeActivity() {
        AppManager.getInstance().exitApp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after the superclass onCreate, so each subclass is registered when
        // its own onCreate calls super.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
