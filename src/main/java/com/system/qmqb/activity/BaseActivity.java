/*
 * Common base for the app's screens. Each screen registers itself with the AppManager singleton in
 * onCreate and forwards pause and resume to MobclickAgent for analytics. Subclasses also get
 * helpers that show a toast and that exit the app through AppManager.
 */
package com.system.qmqb.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.system.qmqb.util.AppManager;
import com.system.qmqb.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {

    public void ToastShow(String message){
        ToastUtil.show(this,message);
    }

    public void exitApp(){
        AppManager.getInstance().exitApp(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 转发页面暂停事件
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 转发页面恢复事件
        MobclickAgent.onResume(this);
    }
}
