/*
 * Adds nothing to EndTask; running it saves the tracker's session data.
 */
package cn.jiguang.usage.session;

import android.content.Context;

final class EndNamedTask extends EndTask {

    EndNamedTask(SessionTracker tracker, Context context) {
        super(tracker, context);
    }
}
