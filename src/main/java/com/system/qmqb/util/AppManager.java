/*
 * Keeps a process-wide list of activities registered by addActivity; exitApp finishes them in
 * registration order and then empties the list.
 */
package com.system.qmqb.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，退出时全部关闭
 */
public class AppManager {

    private static AppManager instance;
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Lazily created singleton; synchronized so two threads cannot create two instances.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** 关闭所有页面 */
    public void exitApp(Context context) {
        for (Activity activity : activities) {
            // Skips activities that are already closing, so finish is not called twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
