/*
 * Records uncaught exceptions as JSON entries in a private app file and later sends them out as a
 * crash report. On a crash, uncaughtException reads the stored array and merges the new throwable
 * into it through appendRecord. It then rewrites the file and starts a ReportThread, which builds
 * and uploads a report under the handler's lock pair. handleReport builds the same report under
 * that lock but hands it to CacheFileManager for caching. acquireLock must return true before
 * buildReport runs, and each success must be paired with unlockFile.
 */
package cn.jiguang.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jiguang.core.config.CoreInfo;
import cn.jiguang.storage.CacheFileManager;
import cn.jiguang.log.Logger;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Decoded text table indexed by position: entry 0 is the log tag for every message, 21 names
     * the crash file and 2 names the lock file.
     */
    private static final String[] strings;
    private static CrashHandler instance;
    /**
     * Context used for file access and package lookups; register, enable and disable set it, and
     * ReportThread reads it.
     */
    Context context;
    /**
     * File lock held from a successful acquireLock until the following unlockFile.
     */
    private FileLock fileLock;
    /**
     * Tried first in acquireLock, so a second thread in this process fails fast before touching
     * the file lock.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Handler that was installed before register; it is captured only once, so later register
     * calls keep the first one.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    public boolean enabled = true;

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Merges a throwable into the record array and returns it. The printStackTrace text is the
     * identity key. A matching record gets its count (entry 4) incremented and its time (entry 5)
     * refreshed, and is moved to the end; otherwise a new record is appended with count 1, time,
     * trace, summary line, app info and version fields. str is a prefix placed before
     * th.toString() to form the summary. Example: records [A, B, C] where B matches become [A, C,
     * B], with B's count going from 1 to 2.
     */
    private JSONArray appendRecord(Context context, JSONArray cached, Throwable th, String str) {
        StringWriter stringWriter = new StringWriter();
        th.printStackTrace(new PrintWriter(stringWriter));
        String stackTrace = stringWriter.toString();
        // When cached is non-null, a new record is put into that same array, while a duplicate
        // yields a new array from removeRecord.
        JSONArray records = cached != null ? cached : new JSONArray();
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(str);
            stringBuilder.append(th.toString());
            str = stringBuilder.toString();
            // Keep only the last segment that ends with one of the expected suffixes.
            try {
                String[] split = str.split("");
                if (split.length > 1) {
                    for (int length = split.length - 1; length >= 0; length--) {
                        if (split[length].endsWith(strings[10]) || split[length].endsWith(strings[6])) {
                            str = split[length];
                            break;
                        }
                    }
                }
            } catch (NullPointerException | PatternSyntaxException unused) {
            }
            // A record with the same stack trace gets its count raised and moves to the end.
            JSONObject jSONObject = null;
            // record only becomes non-null on a trace match, because jSONObject is reassigned only
            // after the null check. A record missing the trace key throws JSONException, which
            // skips to the final return without appending anything.
            int i = 0;
            while (i < records.length()) {
                JSONObject record = records.optJSONObject(i);
                if (record == null || !stackTrace.equals(record.getString(strings[12]))) {
                    record = jSONObject;
                } else {
                    record.put(strings[4], record.getInt(strings[4]) + 1);
                    record.put(strings[5], CoreInfo.getCurrentTime());
                }
                if (record != null) {
                    records = removeRecord(records, i);
                    records.put(record);
                    return records;
                }
                i++;
                jSONObject = record;
            }
            // No match: build a new record, whose time comes from System.currentTimeMillis rather
            // than the CoreInfo time used on the update path.
            jSONObject = new JSONObject();
            jSONObject.put(strings[5], System.currentTimeMillis());
            jSONObject.put(strings[12], stackTrace);
            jSONObject.put(strings[7], str);
            jSONObject.put(strings[4], 1);
            // App info is added unless both the field and the argument are null; the argument is
            // what gets passed, even when only the field is set.
            if (!(this.context == null && context == null)) {
                jSONObject.put(strings[11], CommonUtils.getAppInfo(context));
            }
            if (this.context != null) {
                // A NameNotFoundException here jumps to the catch before the append below, so the
                // new record is dropped and the array comes back without it.
                PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    // A missing versionName falls back to entry 8; versionCode is stored as a
                    // string.
                    str = packageInfo.versionName != null ? packageInfo.versionName : strings[8];
                    jSONObject.put(strings[3], str);
                    jSONObject.put(strings[9], packageInfo.versionCode + "");
                }
            }
            records.put(jSONObject);
        } catch (JSONException | PackageManager.NameNotFoundException unused2) {
        }
        return records;
    }

    /**
     * Returns a new array holding every element except the one at index. An index outside the
     * range copies all elements, null input returns null, and elements whose get fails are
     * skipped.
     */
    private static JSONArray removeRecord(JSONArray records, int index) {
        if (records == null) {
            return null;
        }
        JSONArray remaining = new JSONArray();
        for (int j = 0; j < records.length(); j++) {
            if (j != index) {
                try {
                    remaining.put(records.get(j));
                } catch (JSONException unused) {
                }
            }
        }
        return remaining;
    }

    /**
     * Logs both arguments, then acts only when str equals entry 18, the same value buildReport
     * stores as the report type; an empty str or any other value just logs. With a context and an
     * initialized core, it takes both locks, hands a report of the stored records to
     * CacheFileManager.cacheRecord, deletes the crash file and unlocks. If the lock is already
     * held, for example by a running ReportThread, it logs and returns. If the core is not
     * initialized, it does nothing.
     */
    public static void handleReport(Context context, String str, String str2) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(strings[16]);
        stringBuilder.append(str);
        stringBuilder.append(strings[19]);
        stringBuilder.append(str2);
        Logger.debug(strings[0], stringBuilder.toString());
        if (StringUtils.isEmpty(str)) {
            Logger.debug(strings[0], strings[15]);
        } else if (str.equals(strings[18])) {
            CrashHandler crashHandler = instance;
            if (context == null) {
                Logger.warn(strings[0], strings[13]);
            } else if (CoreInfo.isInitialized()) {
                // unlockFile runs even when no report was built, matching the successful
                // acquireLock.
                if (crashHandler.acquireLock(context)) {
                    JSONObject report = buildReport(context);
                    if (report != null) {
                        CacheFileManager.cacheRecord(context, report);
                        deleteCache(context);
                    }
                    crashHandler.unlockFile();
                } else {
                    Logger.debug(strings[0], strings[17]);
                }
            }
        } else {
            Logger.warn(strings[0], strings[14]);
        }
    }

    /**
     * Overwrites the crash file with the array's JSON text; I/O errors are ignored, and getBytes
     * uses the platform default charset.
     */
    private static void writeCache(Context context, JSONArray records) {
        String content = records.toString();
        if (content != null && content.length() > 0 && context != null) {
            try {
                FileOutputStream out = context.openFileOutput(strings[21], Context.MODE_PRIVATE);
                out.write(content.getBytes());
                out.flush();
                out.close();
            } catch (FileNotFoundException unused) {
            } catch (IOException unused2) {
            }
        }
    }

    /**
     * Releases the file lock and closes its channel, then the in-process lock. Call it only after
     * acquireLock returned true on the same thread, because ReentrantLock.unlock throws
     * IllegalMonitorStateException when the current thread does not hold the lock.
     */
    final void unlockFile() {
        if (this.fileLock != null) {
            try {
                this.fileLock.release();
            } catch (IOException unused) {
            }
            CacheFileManager.closeQuietly(this.fileLock.channel());
        }
        this.lock.unlock();
    }

    /**
     * Removes the crash file so the same records are not reported again; a null context only logs
     * a warning.
     */
    public static void deleteCache(Context context) {
        if (context == null) {
            Logger.warn(strings[0], strings[20]);
            return;
        }
        File file = new File(context.getFilesDir(), strings[21]);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Wraps the stored records with the identifier, report type, app info and any non-empty
     * extras. Returns null when the file is missing, empty or not a JSON array. If an exception
     * occurs while fields are filled, the partly filled report is still returned.
     */
    public static JSONObject buildReport(Context context) {
        JSONArray records = readCache(context);
        if (records == null) {
            return null;
        }
        JSONObject report = new JSONObject();
        try {
            report.put(strings[26], records);
            report.put(strings[24], CoreInfo.getIdentifier());
            report.put(strings[27], strings[18]);
            report.put(strings[28], CommonUtils.getAppInfo(context));
            JSONObject extras = new JSONObject(ExtraInfoProvider.getExtras(context));
            if (extras.length() > 0) {
                report.put(strings[25], extras);
            }
        } catch (JSONException unused) {
        } catch (Exception unused2) {
        }
        return report;
    }

    /**
     * Reads the whole crash file in 1024-byte chunks and parses it as a JSON array; a missing or
     * empty file, or a read or parse failure, gives null.
     */
    private static JSONArray readCache(Context context) {
        if (!new File(context.getFilesDir(), strings[21]).exists()) {
            return null;
        }
        JSONArray records = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput(strings[21]);
            byte[] buffer = new byte[1024];
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                stringBuffer.append(new String(buffer, 0, read));
            }
            if (stringBuffer.toString().length() > 0) {
                records = new JSONArray(stringBuffer.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return records;
    }

    /**
     * Two-step non-blocking lock: first the in-process ReentrantLock, then an exclusive
     * FileChannel lock on the lock file, which also excludes other processes. If either step
     * fails, the method undoes what it took and returns false, so callers run unlockFile only on
     * true. A null context logs and returns false.
     */
    final boolean acquireLock(Context context) {
        FileChannel channel = null;
        boolean locked = false;
        if (context == null) {
            Logger.warn(strings[0], strings[1]);
        } else if (this.lock.tryLock()) {
            try {
                // Opening in private mode truncates the lock file; only the lock on its channel
                // matters, and the channel stays open until unlockFile closes it.
                channel = context.openFileOutput(strings[2], Context.MODE_PRIVATE).getChannel();
                this.fileLock = channel.tryLock();
                if (this.fileLock != null) {
                    locked = true;
                }
            } catch (IOException unused) {
            }
            if (!locked) {
                CacheFileManager.closeQuietly(channel);
                this.lock.unlock();
            }
        }
        return locked;
    }

    /**
     * Installs this as the JVM-wide default handler; the handler in place at the first call is
     * kept so that crashes can be passed on to it.
     */
    public final void register(Context context) {
        this.context = context;
        if (this.defaultHandler == null) {
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public final void enable(Context context) {
        this.context = context;
        this.enabled = true;
    }

    public final void disable(Context context) {
        this.context = context;
        this.enabled = false;
    }

    /**
     * When enabled, stores the crash before handing it on. The file is read, merged, deleted and
     * rewritten, and then a ReportThread uploads it while this thread waits at most 2000 ms so the
     * process does not end first. Either way, the previous handler is then called unless it is
     * this object, and finally the throwable is rethrown wrapped in a RuntimeException.
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        if (this.enabled) {
            Logger.debug(strings[0], strings[22]);
            Context context = this.context;
            JSONArray cached = readCache(context);
            JSONArray records = appendRecord(context, cached, th, "");
            // Deleting before writing leaves only the merged array in the file.
            deleteCache(this.context);
            writeCache(this.context, records);
            Thread reportThread = new ReportThread(this);
            reportThread.start();
            try {
                // join returns on completion, timeout or interrupt, so after a timeout the upload
                // may still be running.
                reportThread.join(2000);
            } catch (InterruptedException unused) {
            }
        } else {
            Logger.debug(strings[0], strings[23]);
        }
        if (this.defaultHandler != this) {
            this.defaultHandler.uncaughtException(thread, th);
        }
        throw new RuntimeException(th);
    }

    /**
     * Private constructor; the single instance comes from the static block.
     */
    private CrashHandler() {
    }

    // Decodes the string table, then creates the shared instance.
    static {
        // Each table character is XORed with a key chosen by its position modulo 5, so applying
        // the same keys again restores the input.
        String[] decoded = new String[29];
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        for (int index = 0; index < encoded.length; index++) {
            char[] toCharArray = encoded[index].toCharArray();
            int length = toCharArray.length;
            int i = 0;
            do {
                int i4;
                switch (i % 5) {
                    case 0:
                        i4 = 98;
                        break;
                    case 1:
                        i4 = 104;
                        break;
                    case 2:
                        i4 = 13;
                        break;
                    case 3:
                        i4 = 48;
                        break;
                    default:
                        i4 = 37;
                        break;
                }
                toCharArray[i] = (char) (i4 ^ toCharArray[i]);
                i++;
            } while (i < length);
            decoded[index] = new String(toCharArray).intern();
        }
        strings = decoded;
        // The instance is created only after strings is filled, since its methods read the table.
        instance = new CrashHandler();
    }
}
