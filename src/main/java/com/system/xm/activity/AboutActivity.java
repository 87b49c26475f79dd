/*
 * Shows the app's version name, read from the package manager and prefixed with "V", under a
 * titled header.
 */
package com.system.xm.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.qmqb.util.TitleBarHelper;

public class AboutActivity extends BaseActivity {
	private TextView versionText;
	private TextView introText;
	
	/**
	 * Looks up this package's own info. If the lookup fails it logs the exception and returns an
	 * empty string, so the screen shows just "V".
	 */
	private String getVersionName() {  
        // 获取packagemanager的实例  
        PackageManager packageManager = getPackageManager();  
        PackageInfo packInfo;
        String version = "";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
			version = packInfo.versionName;  
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return version;  
    }  
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_about);
		new TitleBarHelper(this).setTitle("关于我们", null);
		versionText = (TextView) this.findViewById(R.id.tv_version);
		introText = (TextView) this.findViewById(R.id.tv_jieshao);
		
		String version = getVersionName();
		versionText.setText("V" + version);
	}
}
