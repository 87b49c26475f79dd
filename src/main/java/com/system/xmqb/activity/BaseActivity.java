/*
 * Base class for the app's screens: each screen registers itself with AppManager when created,
 * reports resume and pause to analytics, and gets a toast helper and a call that exits the whole
 * app.
 */
package com.system.xmqb.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.system.qmqb.util.AppManager;
import com.system.qmqb.widget.ToastUtil;

public class BaseActivity extends AppCompatActivity {

    public void showToast(String message){
        ToastUtil.show(this, message);
    }

    public void finishAll(){
        AppManager.getInstance().exitApp(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here means every screen built on this base is known to AppManager, which
        // finishAll hands the exit to.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume are paired here for every subclass, so analytics sees when each
        // screen is shown and hidden.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
