package com.system.qmqb.util;

import android.app.Activity;

import com.statusbar.tint.StatusBarColorizer;

/**
 * 状态栏着色
 */
public class TintManager {

    private final Activity activity;
    private boolean tint;

    public TintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTint(boolean tint) {
        this.tint = tint;
    }

    public void setStatusBarColor(int colorRes) {
        if (tint) {
            StatusBarColorizer.setColor(activity, activity.getResources().getColor(colorRes));
        }
    }
}
