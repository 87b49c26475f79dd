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
    private static final String[] strings;
    private static CrashHandler instance;
    Context context;
    private FileLock fileLock;
    private Lock lock = new ReentrantLock();
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    public boolean enabled = true;

    public static CrashHandler getInstance() {
        return instance;
    }

    private JSONArray appendRecord(Context context, JSONArray jSONArray, Throwable th, String str) {
        String str2;
        StringWriter stringWriter = new StringWriter();
        th.printStackTrace(new PrintWriter(stringWriter));
        String stringWriter2 = stringWriter.toString();
        JSONArray jSONArray2 = jSONArray != null ? jSONArray : new JSONArray();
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
            int i = 0;
            while (i < jSONArray2.length()) {
                JSONObject optJSONObject = jSONArray2.optJSONObject(i);
                if (optJSONObject == null || !stringWriter2.equals(optJSONObject.getString(strings[12]))) {
                    optJSONObject = jSONObject;
                } else {
                    optJSONObject.put(strings[4], optJSONObject.getInt(strings[4]) + 1);
                    optJSONObject.put(strings[5], CoreInfo.getCurrentTime());
                }
                if (optJSONObject != null) {
                    jSONArray2 = removeRecord(jSONArray2, i);
                    jSONArray2.put(optJSONObject);
                    return jSONArray2;
                }
                i++;
                jSONObject = optJSONObject;
            }
            jSONObject = new JSONObject();
            jSONObject.put(strings[5], System.currentTimeMillis());
            jSONObject.put(strings[12], stringWriter2);
            jSONObject.put(strings[7], str);
            jSONObject.put(strings[4], 1);
            if (!(this.context == null && context == null)) {
                jSONObject.put(strings[11], CommonUtils.getAppInfo(context));
            }
            if (this.context != null) {
                PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 1);
                if (packageInfo != null) {
                    str = packageInfo.versionName != null ? packageInfo.versionName : strings[8];
                    str2 = packageInfo.versionCode + "";
                    jSONObject.put(strings[3], str);
                    jSONObject.put(strings[9], str2);
                }
            }
            jSONArray2.put(jSONObject);
        } catch (JSONException | PackageManager.NameNotFoundException unused2) {
        }
        return jSONArray2;
    }

    private static JSONArray removeRecord(JSONArray jSONArray, int i) {
        if (jSONArray == null) {
            return null;
        }
        JSONArray jSONArray2 = new JSONArray();
        for (int i2 = 0; i2 < jSONArray.length(); i2++) {
            if (i2 != i) {
                try {
                    jSONArray2.put(jSONArray.get(i2));
                } catch (JSONException unused) {
                }
            }
        }
        return jSONArray2;
    }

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

    private static void writeCache(Context context, JSONArray jSONArray) {
        String jSONArray2 = jSONArray.toString();
        if (jSONArray2 != null && jSONArray2.length() > 0 && context != null) {
            try {
                FileOutputStream openFileOutput = context.openFileOutput(strings[21], 0);
                openFileOutput.write(jSONArray2.getBytes());
                openFileOutput.flush();
                openFileOutput.close();
            } catch (FileNotFoundException unused) {
            } catch (IOException unused2) {
            }
        }
    }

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

    public static JSONObject buildReport(Context context) {
        JSONArray readCache = readCache(context);
        if (readCache == null) {
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(strings[26], readCache);
            jSONObject.put(strings[24], CoreInfo.getIdentifier());
            jSONObject.put(strings[27], strings[18]);
            jSONObject.put(strings[28], CommonUtils.getAppInfo(context));
            JSONObject jSONObject2 = new JSONObject(ExtraInfoProvider.getExtras(context));
            if (jSONObject2.length() > 0) {
                jSONObject.put(strings[25], jSONObject2);
            }
        } catch (JSONException unused) {
        } catch (Exception unused2) {
        }
        return jSONObject;
    }

    private static JSONArray readCache(Context context) {
        if (!new File(context.getFilesDir(), strings[21]).exists()) {
            return null;
        }
        JSONArray jSONArray = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput(strings[21]);
            byte[] bArr = new byte[1024];
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                stringBuffer.append(new String(bArr, 0, read));
            }
            if (stringBuffer.toString().length() > 0) {
                jSONArray = new JSONArray(stringBuffer.toString());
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
        return jSONArray;
    }

    final boolean acquireLock(Context context) {
        FileChannel channel = null;
        boolean z = false;
        if (context == null) {
            Logger.warn(strings[0], strings[1]);
        } else if (this.lock.tryLock()) {
            try {
                channel = context.openFileOutput(strings[2], 0).getChannel();
                this.fileLock = channel.tryLock();
                if (this.fileLock != null) {
                    z = true;
                }
            } catch (IOException unused) {
            }
            if (!z) {
                CacheFileManager.closeQuietly(channel);
                this.lock.unlock();
            }
        }
        return z;
    }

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

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        if (this.enabled) {
            Logger.debug(strings[0], strings[22]);
            Context context = this.context;
            JSONArray readCache = readCache(context);
            JSONArray appendRecord = appendRecord(context, readCache, th, "");
            deleteCache(this.context);
            writeCache(this.context, appendRecord);
            Thread reportThread = new ReportThread(this);
            reportThread.start();
            try {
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

    private CrashHandler() {
    }

    // Decodes the string table, then creates the shared instance.
    static {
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
        instance = new CrashHandler();
    }
}
