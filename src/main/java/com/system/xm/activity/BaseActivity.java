package com.system.xm.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.system.xm.util.ActivityStack;
import com.system.xm.widget.ToastUtil;

public class BaseActivity extends AppCompatActivity {
    /***
     * 显示吐司
     */
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    public void removeActivity() {
        ActivityStack.getInstance().remove((Context) this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.c.a.b.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.c.a.b.b(this);
    }
}
