/*
 * Shows the about screen, with its title and the installed version name prefixed by "V".
 */
package com.system.xmqb.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.qmqb.util.TitleBarHelper;

public class AboutActivity extends BaseActivity {
    private TextView versionView;
    private TextView introView;

    /**
     * Looks up this package's versionName through the PackageManager. If the lookup fails, the
     * empty default is returned, so the screen shows just "V".
     */
    private String getVersionName() {
        String versionName = "";
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            versionName = packInfo.versionName;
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
        versionView=(TextView)findViewById(R.id.tv_version);
        introView=(TextView)findViewById(R.id.tv_jieshao);
        String ver=getVersionName();
        versionView.setText("V"+ver);
    }
}
