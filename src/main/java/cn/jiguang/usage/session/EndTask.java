/*
 * Captures a tracker and a context so that saveSessionData runs on whichever thread executes this
 * task.
 */
package cn.jiguang.usage.session;

import android.content.Context;

class EndTask implements Runnable {

    private final SessionTracker tracker;
    private final Context context;

    EndTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        tracker.saveSessionData(context);
    }
}
