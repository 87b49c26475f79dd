/*
 * Shows an about screen: onCreate sets the layout and title bar, looks up both text views and
 * writes the installed package's version name into the version field, prefixed with "V".
 * getVersionName asks the PackageManager about this app's own package. If that lookup throws, the
 * stack trace is printed and the empty default is kept, so the field reads just "V".
 */
package com.system.qmqb.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.qmqb.util.TitleBarHelper;

/**
 关于我们
 */
public class AboutActivity extends BaseActivity{

    private TextView tv_version,tv_jieshao;

    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(),0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        new TitleBarHelper(this).setTitle("关于我们",null);

        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_jieshao = (TextView) findViewById(R.id.tv_jieshao);

        String version = getVersionName();
        tv_version.setText("V"+version);




    }
}
