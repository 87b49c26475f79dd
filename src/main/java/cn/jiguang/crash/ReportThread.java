/*
 * Uploads the stored crash records on the separate thread that CrashHandler.uncaughtException
 * starts. run takes the handler's two-part lock, builds the report and sends it as a one-element
 * array through CacheFileManager.uploadRecords, with this object as the callback. It then unlocks,
 * and onResult deletes the crash file when the upload reports 0.
 */
package cn.jiguang.crash;

import cn.jiguang.storage.CacheFileManager;
import cn.jiguang.storage.UploadCallback;
import cn.jiguang.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

final class ReportThread extends Thread implements UploadCallback {
    private static final String[] strings;
    /**
     * Handler whose context, lock pair and report helpers the thread uses.
     */
    final CrashHandler crashHandler;

    ReportThread(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    /**
     * Logs the upload result; only 0 clears the stored records, and any other value leaves the
     * file for a later report.
     */
    @Override
    public final void onResult(int result) {
        Logger.warn(strings[1], strings[3] + result);
        if (result == 0) {
            CrashHandler.deleteCache(this.crashHandler.context);
        }
    }

    @Override
    public final void run() {
        if (this.crashHandler.context == null) {
            Logger.warn(strings[1], strings[2]);
        } else if (this.crashHandler.acquireLock(this.crashHandler.context)) {
            JSONObject report = CrashHandler.buildReport(this.crashHandler.context);
            if (report != null) {
                CacheFileManager.uploadRecords(this.crashHandler.context, new JSONArray().put(report), this);
            }
            // Runs as soon as uploadRecords returns, without waiting for onResult.
            this.crashHandler.unlockFile();
        } else {
            Logger.debug(strings[1], strings[0]);
        }
    }

    // Decodes the string table.
    static {
        // Same decoding as CrashHandler's table but with a different key cycle, so each class
        // decodes its own strings.
        String[] decoded = new String[4];
        String[] encoded = new String[]{"", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] toCharArray = encoded[index].toCharArray();
            int length = toCharArray.length;
            int i = 0;
            do {
                int i4;
                switch (i % 5) {
                    case 0:
                        i4 = 117;
                        break;
                    case 1:
                        i4 = 86;
                        break;
                    case 2:
                        i4 = 74;
                        break;
                    case 3:
                        i4 = 54;
                        break;
                    default:
                        i4 = 89;
                        break;
                }
                toCharArray[i] = (char) (i4 ^ toCharArray[i]);
                i++;
            } while (i < length);
            decoded[index] = new String(toCharArray).intern();
        }
        strings = decoded;
    }
}
