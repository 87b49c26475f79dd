/*
 * Same behaviour as StartTask: running it runs the tracker's new-session check.
 */
package cn.jiguang.usage.session;

import android.content.Context;

final class StartNamedTask extends StartTask {

    StartNamedTask(SessionTracker tracker, Context context) {
        super(tracker, context);
    }
}
