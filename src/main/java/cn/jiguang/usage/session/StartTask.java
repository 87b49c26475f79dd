/*
 * Captures a tracker and a context so that checkNewSession runs on whichever thread executes this
 * task.
 */
package cn.jiguang.usage.session;

import android.content.Context;

class StartTask implements Runnable {

    private final SessionTracker tracker;
    private final Context context;

    StartTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        tracker.checkNewSession(context);
    }
}
