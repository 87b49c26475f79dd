/*
 * Builds a fresh map of available and total memory in bytes, plus the low-memory flag, from the
 * ActivityManager.
 */
package cn.jiguang.crash;

import android.app.ActivityManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

// The device's memory at the time of a crash report.
final class ExtraInfoProvider {

    private ExtraInfoProvider() {
    }

    static Map<String, Object> getExtras(Context context) {
        Map<String, Object> extras = new HashMap<>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service the map stays empty rather than the call failing.
        if (manager != null) {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills the passed object in place.
            manager.getMemoryInfo(memory);
            extras.put("avail_mem", memory.availMem);
            extras.put("total_mem", memory.totalMem);
            extras.put("low_memory", memory.lowMemory);
        }
        return extras;
    }
}
