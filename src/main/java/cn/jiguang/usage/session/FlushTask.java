/*
 * Same behaviour as EndTask: running it saves the tracker's session data.
 */
package cn.jiguang.usage.session;

import android.content.Context;

final class FlushTask extends EndTask {

    FlushTask(SessionTracker tracker, Context context) {
        super(tracker, context);
    }
}
