/*
 * Keeps a size-bounded JSON record cache in an app-private file and uploads it to a server in
 * batches, along with helpers for host URLs, request signing and Base64/gzip encoding. Records
 * enter through cacheRecord, cacheRecordsAsync and cacheRecordAsync, which queue an UploadTask on
 * one background thread. uploadCachedRecords loads the file into the shared static cache field and
 * appends new records. When the network is up, it splits the records into batches, adds identity
 * fields to each and sends it through HttpSender. Each HTTP status decides whether the batch is
 * dropped, the rest is written back, or the cache is cleared. Every file write runs under a single
 * lock.
 */
package cn.jiguang.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.jiguang.api.SdkType;
import cn.jiguang.core.CoreConfig;
import cn.jiguang.core.config.CoreInfo;
import cn.jiguang.log.Logger;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheFileManager {
    /**
     * Lookup table filled once in the static block; its entries serve as JSON keys, file names,
     * charset names passed to getBytes, and log texts.
     */
    static final String[] strings;
    static final String TAG;
    /**
     * Current upload host; it stays empty until setHost runs, and getCachedHost fills it lazily
     * from CoreInfo.
     */
    private static String host;
    private static String hostPart;
    private static String suffix;
    private static final String baseHost;
    /**
     * A single worker thread, so queued cache and upload tasks run one at a time in submission
     * order.
     */
    private static ExecutorService executor;
    /**
     * In-memory copy of the cache file's JSON; null until first loaded and again after
     * clearCacheFile, so uploadCachedRecords rereads the file when it sees null.
     */
    public static JSONObject cache;
    /**
     * Guards only the file write in writeJsonFile; reads and updates of the cache field are not
     * done under it.
     */
    private static Object lock;

    static {
        strings = new String[]{
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode("")
        };
        TAG = CacheFileManager.class.getSimpleName();
        host = "";
        hostPart = decode("");
        suffix = decode("");
        baseHost = strings[24] + hostPart;
        executor = Executors.newSingleThreadExecutor();
        cache = null;
        lock = new Object();
    }

    // Restores an XOR-masked string literal.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        // Interning returns the canonical String instance, so equal results share one object.
        return new String(chars).intern();
    }

    /**
     * Builds an identity token as the numeric id followed by hash(id + hash(secret)), e.g. id 123
     * gives "123" plus the outer hash text; returns null when no id has been assigned (0) or the
     * hash comes back empty.
     */
    public static String getRidSign() {
        long id = CoreInfo.getId();
        if (id == 0) {
            Logger.warn(TAG, strings[5]);
            return null;
        }
        String hashedSecret = CommonUtils.hash(CoreInfo.getSecret());
        String sign = CommonUtils.hash(id + hashedSecret);
        if (!StringUtils.isEmpty(sign)) {
            return id + "" + sign;
        }
        return null;
    }

    public static String getHostUrl(int i) {
        try {
            // Used only as a lookup test: if resolving this name throws, the cached or configured
            // host is returned instead of the built URL.
            InetAddress.getByName(strings[24]);
        } catch (Exception e) {
            Logger.warn(TAG, strings[23], e);
            return getCachedHost();
        }
        return strings[25] + strings[24] + suffix;
    }

    /**
     * Each prefix and suffix is added only when missing, so passing an already complete host
     * leaves it unchanged; an empty input returns "" and keeps the previous host.
     */
    public static String setHost(String newHost) {
        if (StringUtils.isEmpty(newHost)) {
            Logger.notice(TAG, strings[10]);
            return "";
        }
        if (!newHost.startsWith(strings[11])) {
            newHost = strings[11] + newHost;
        }
        if (!newHost.endsWith(suffix)) {
            newHost = newHost + suffix;
        }
        host = newHost;
        Logger.debug(TAG, strings[9] + host);
        return host;
    }

    /**
     * Like getRidSign, but the hash also covers the gzipped, encoded body, so the signature
     * changes with the payload; an empty body or a zero id yields null.
     */
    public static String signPayload(String bodyStr, int i) {
        if (StringUtils.isEmpty(bodyStr)) {
            Logger.warn(TAG, strings[37]);
            return null;
        }
        String encBodyStr = gzipAndEncode(bodyStr);
        long id = CoreInfo.getId();
        if (id == 0) {
            Logger.warn(TAG, strings[38]);
            return null;
        }
        String hashedSecret = CommonUtils.hash(CoreInfo.getSecret());
        String sign = CommonUtils.hash(id + hashedSecret + encBodyStr);
        if (!StringUtils.isEmpty(sign)) {
            return id + "" + sign;
        }
        return null;
    }

    // Groups records, starting from the end of the array, into batches of at most 20480 bytes;
    // stops once the total exceeds 204800 bytes.
    private static ArrayList<JSONArray> splitJsonArray(JSONArray jArray, int i) {
        // Returns batches in reverse record order: the newest record (highest index) lands in the
        // first batch.
        ArrayList<JSONArray> split = new ArrayList<>();
        JSONArray output = new JSONArray();
        if (jArray != null && jArray.length() > 0) {
            int totalLength = 0;
            int subLength = 0;
            // Trace with sizes, from the end, of 15000, 8000 and 6000 bytes: 15000 fits the first
            // batch; 15000+8000 exceeds 20480, so that batch closes and a new one takes 8000;
            // 8000+6000=14000 still fits, giving [[15000],[8000,6000]].
            for (int index = jArray.length() - 1; index >= 0; index--) {
                JSONObject record = jArray.optJSONObject(index);
                if (record != null) {
                    try {
                        int length = record.toString().getBytes(strings[2]).length;
                        totalLength += length;
                        // Once the running total passes 204800 bytes, the remaining older records
                        // are dropped from the result; records at index 0 and 1 skip this cap and
                        // are still batched.
                        if (totalLength > 204800 && index > 1) {
                            if (index > 1) {
                                if (output.length() > 0) {
                                    split.add(output);
                                }
                                return split;
                            }
                            if (index == 1) {
                                output.put(record);
                                split.add(output);
                                return split;
                            }
                        }
                        // A single record over 20480 bytes closes the current batch even when it
                        // is empty, so the result can contain empty batches; uploadCachedRecords
                        // removes those before sending.
                        if (subLength + length > 20480) {
                            split.add(output);
                            output = new JSONArray();
                            output.put(record);
                            subLength = length;
                        } else {
                            subLength += length;
                            output.put(record);
                        }
                    } catch (UnsupportedEncodingException e) {
                        Logger.error(TAG, e.getMessage());
                    }
                }
            }
            if (output.length() > 0) {
                split.add(output);
            }
            return split;
        }
        return split;
    }

    /**
     * Returns null for an empty name, a null context, a missing or unreadable file, text that is
     * empty after decoding, or invalid JSON; fName is used only in log messages.
     */
    public static JSONObject readJsonFile(Context context, String fileName) {
        if (fileName != null && fileName.length() > 0) {
            String fName = getFileName(fileName);
            if (context != null) {
                FileInputStream fis = null;
                byte[] buffer;
                try {
                    fis = context.openFileInput(fileName);
                    // The buffer gets one byte more than available() reports and is filled by a
                    // single read, so the last byte stays zero.
                    buffer = new byte[fis.available() + 1];
                    fis.read(buffer);
                } catch (FileNotFoundException e) {
                    Logger.warn(TAG, strings[18] + fName + strings[53] + e.getMessage());
                    return null;
                } catch (IOException e) {
                    Logger.warn(TAG, strings[52] + fName + strings[50] + e.getMessage());
                    return null;
                } finally {
                    closeQuietly(fis);
                }
                try {
                    String text = new String(buffer, strings[2]);
                    if (StringUtils.isEmpty(text)) {
                        Logger.warn(TAG, fName + strings[46]);
                        return null;
                    }
                    return new JSONObject(text);
                } catch (UnsupportedEncodingException e) {
                    Logger.warn(TAG, strings[17] + fName + strings[50] + e.getMessage());
                    return null;
                } catch (JSONException e) {
                    Logger.warn(TAG, strings[48] + fName + strings[51] + e.getMessage());
                    return null;
                }
            } else {
                Logger.warn(TAG, strings[47] + fName);
            }
        } else {
            Logger.warn(TAG, strings[49]);
        }
        return null;
    }

    /**
     * Overwrites the strings[6] file and the cache file with empty content and drops the in-memory
     * cache; the final write repeats what clearCacheFile already attempted.
     */
    public static void flushCache(Context context) {
        Logger.warn(TAG, strings[7]);
        writeJsonFile(context, strings[6], null);
        clearCacheFile(context);
        writeJsonFile(context, strings[0], null);
    }

    /**
     * Makes room for additionalSize more bytes by dropping the oldest records. Anything of 204800
     * bytes or more clears the whole cache, and nothing is done while the cache is not loaded.
     */
    public static void trimCache(Context context, int additionalSize) {
        if (cache != null) {
            JSONObject cacheObj = cache;
            if (additionalSize >= 204800) {
                clearCacheFile(context);
                return;
            }
            int cacheSize = 0;
            try {
                cacheSize = cacheObj.toString().getBytes(strings[8]).length;
            } catch (UnsupportedEncodingException e) {
            }
            // Example: a 204000-byte cache plus 2000 new bytes gives an overflow of 1200; with
            // records of 500, 800 and 900 bytes, the first two (1300 bytes) are dropped and the
            // 900-byte record is kept.
            int overflow = (cacheSize + additionalSize) - 204800;
            if (overflow > 0) {
                JSONArray records = cacheObj.optJSONArray(strings[1]);
                if (records != null && records.length() > 0) {
                    try {
                        JSONArray trimmedRecords = new JSONArray();
                        int accumulated = 0;
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject record = records.getJSONObject(i);
                            if (record != null) {
                                // A record is kept only once the bytes of the earlier, dropped
                                // records reach the overflow, so the oldest records go first.
                                if (accumulated >= overflow) {
                                    trimmedRecords.put(record);
                                }
                                accumulated += record.toString().getBytes(strings[8]).length;
                            }
                        }
                        if (trimmedRecords.length() > 0) {
                            cacheObj.put(strings[1], trimmedRecords);
                        } else {
                            // When every record was dropped, the cache becomes null and the file
                            // is written empty.
                            cacheObj = null;
                        }
                        cache = cacheObj;
                        writeJsonFile(context, strings[0], cacheObj);
                    } catch (JSONException | UnsupportedEncodingException e2) {
                    }
                }
            }
        }
    }

    public static void cacheRecords(Context context, JSONArray records) {
        cacheRecordsAsync(context, records, "");
    }

    /**
     * Sends the records at once on the calling thread, without reading or changing the cache. The
     * callback receives 0 only for HTTP 200 and -1 for every other status and every failure.
     */
    public static void uploadRecords(Context context, JSONArray records, UploadCallback callback) {
        Logger.debug(TAG, strings[30]);
        JSONObject payload = new JSONObject();
        if (context != null && records != null && records.length() > 0) {
            try {
                Logger.warn(TAG, strings[26] + records.toString().getBytes(strings[8]).length);
            } catch (UnsupportedEncodingException e) {
            }
            try {
                payload.put(strings[1], records);
            } catch (JSONException e4) {
                Logger.warn(TAG, strings[31] + e4);
                if (callback != null) {
                    callback.onResult(-1);
                }
                return;
            }
            try {
                if (!fillCommonFields(payload, context)) {
                    if (callback != null) {
                        callback.onResult(-1);
                    }
                    return;
                }
            } catch (Exception e3) {
                Logger.warn(TAG, strings[29] + e3);
                if (callback != null) {
                    callback.onResult(-1);
                }
                return;
            }
            try {
                Logger.verbose(TAG, strings[27] + payload.toString(1));
            } catch (JSONException e2) {
                Logger.verbose(TAG, strings[27] + payload.toString());
            }
            // The payload carries all records in one request; no splitting into batches happens on
            // this path.
            int status = HttpSender.send(context, payload, true);
            if (callback != null) {
                callback.onResult(status == 200 ? 0 : -1);
            }
        } else {
            Logger.notice(TAG, strings[28] + context + strings[32] + records);
            if (callback != null) {
                callback.onResult(-1);
            }
        }
    }

    /**
     * A null context or an empty array is only logged; otherwise the work runs later on the single
     * executor thread, not in the caller.
     */
    public static void cacheRecordsAsync(Context context, JSONArray records, String sdkType) {
        if (context == null) {
            Logger.warn(TAG, strings[34]);
        } else if (records == null || records.length() <= 0) {
            Logger.warn(TAG, strings[33]);
        } else {
            executor.execute(new UploadTask(context, records, sdkType));
        }
    }

    public static void cacheRecord(Context context, JSONObject record) {
        cacheRecordsAsync(context, new JSONArray().put(record), "");
    }

    public static void cacheRecordAsync(Context context, JSONObject record, String sdkType) {
        cacheRecordsAsync(context, new JSONArray().put(record), sdkType);
    }

    /**
     * Writes back every non-null record of the batches not yet removed as one flat array under
     * strings[1], then updates the cache field and the file. The stored object also keeps the
     * fields fillCommonFields added.
     */
    private static void persistRemaining(Context context, JSONObject cacheObj, ArrayList<JSONArray> batches) {
        JSONArray subRecords = new JSONArray();
        // With no batches left, the file is cleared first, and then the object is still written
        // with an empty record array.
        if (batches.size() <= 0) {
            clearCacheFile(context);
        } else {
            for (int i = 0; i < batches.size(); i++) {
                JSONArray batch = batches.get(i);
                for (int j = 0; j < batch.length(); j++) {
                    if (batch.optJSONObject(j) != null) {
                        subRecords.put(batch.optJSONObject(j));
                    }
                }
            }
        }
        try {
            cacheObj.put(strings[1], subRecords);
        } catch (JSONException e) {
        }
        // The cache field is set before the write, so memory reflects the new state even if the
        // file write fails.
        cache = cacheObj;
        writeJsonFile(context, strings[0], cacheObj);
    }

    /**
     * Called after a batch is finished or dropped; rewrites the cache with the records of all
     * other remaining batches.
     */
    static void removeSentBatch(Context context, JSONObject cacheObj, JSONArray sentBatch, ArrayList<JSONArray> batches) {
        // A single remaining batch must be the one just handled, so the whole cache is cleared
        // instead of rebuilt.
        if (batches.size() == 1) {
            clearCacheFile(context);
        } else if (sentBatch != null && batches.size() > 1) {
            // Removing the batch from the shared list also shrinks the list that
            // uploadCachedRecords later passes to persistRemaining.
            batches.remove(sentBatch);
            JSONArray subRecords = new JSONArray();
            for (int i = 0; i < batches.size(); i++) {
                JSONArray batch = batches.get(i);
                for (int j = 0; j < batch.length(); j++) {
                    if (batch.optJSONObject(j) != null) {
                        subRecords.put(batch.optJSONObject(j));
                    }
                }
            }
            try {
                cacheObj.put(strings[1], subRecords);
            } catch (JSONException e) {
            }
            cache = cacheObj;
            writeJsonFile(context, strings[0], cacheObj);
        }
    }

    /**
     * Close errors are swallowed so cleanup in finally blocks cannot replace the real outcome.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    // Writes the JSON (or an empty string for null) to the app's private file; returns false on any failure.
    public static boolean writeJsonFile(Context context, String fileName, JSONObject object) {
        if (StringUtils.isEmpty(fileName)) {
            Logger.warn(TAG, strings[22]);
            return false;
        }
        String fName = getFileName(fileName);
        if (context == null) {
            Logger.warn(TAG, strings[14] + fName);
            return false;
        }
        // Holding the lock across the write keeps two threads from interleaving writes to the same
        // file.
        synchronized (lock) {
            String content = "";
            if (object != null) {
                content = object.toString();
                if (fileName.equals(strings[0])) {
                    try {
                        Logger.debug(TAG, strings[12] + object.toString(1));
                    } catch (Exception e) {
                        Logger.warn(TAG, strings[19], e);
                    }
                }
            }
            FileOutputStream fos = null;
            try {
                // MODE_PRIVATE replaces any existing content, so every call rewrites the whole
                // file.
                fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                fos.write(content.getBytes(strings[2]));
            } catch (FileNotFoundException e) {
                Logger.warn(TAG, strings[18] + fName + strings[16] + e.getMessage());
                return false;
            } catch (UnsupportedEncodingException e) {
                Logger.warn(TAG, strings[17] + fName + strings[21] + e.getMessage());
                return false;
            } catch (IOException e) {
                Logger.warn(TAG, strings[20] + fName + strings[21] + e.getMessage());
                return false;
            } catch (NullPointerException e) {
                Logger.warn(TAG, strings[13] + fName + strings[15] + e.getMessage());
                return false;
            } finally {
                closeQuietly(fos);
            }
            return true;
        }
    }

    /**
     * Adds identity fields to the object in place and returns true only when a nonzero id and a
     * non-empty app key exist. A missing SDK version or config version is only logged and still
     * counts as filled.
     */
    private static boolean fillCommonFields(JSONObject object, Context context) throws JSONException {
        boolean filled = false;
        // This key is set to "" on every call, even when the method later returns false.
        object.put(strings[64], "");
        long id = CoreInfo.getId();
        if (id == 0) {
            Logger.error(TAG, strings[59]);
        } else {
            object.put(strings[61], id);
            String ak = CommonUtils.getAppKey(context);
            if (StringUtils.isEmpty(ak)) {
                Logger.error(TAG, strings[63]);
            } else {
                object.put(strings[58], ak);
                // The shared CacheEnricher instance may add more fields before the remaining keys
                // are written.
                CacheEnricher.getInstance().fill(object);
                object.put(strings[62], strings[54]);
                String sdkver = CoreInfo.getVersion();
                if (!StringUtils.isEmpty(sdkver)) {
                    object.put(strings[57], sdkver);
                } else {
                    Logger.note(TAG, strings[55]);
                }
                if (!StringUtils.isEmpty(CoreConfig.version)) {
                    object.put(strings[56], CoreConfig.version);
                } else {
                    Logger.note(TAG, strings[60]);
                }
                filled = true;
            }
        }
        return filled;
    }

    /**
     * Fills host from CoreInfo only while it is empty; after that the stored value wins.
     */
    private static String getCachedHost() {
        if (StringUtils.isEmpty(host)) {
            setHost(CoreInfo.getHost());
        }
        return host;
    }

    /**
     * Resets the in-memory cache and empties the file; the file is deleted only when that write
     * fails, and delete errors are just logged.
     */
    private static void clearCacheFile(Context context) {
        cache = null;
        if (!writeJsonFile(context, strings[0], null)) {
            try {
                if (context.deleteFile(getFileName(strings[0]))) {
                    Logger.error(TAG, strings[3] + getFileName(strings[0]));
                }
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, strings[4] + e.getMessage());
            } catch (Exception e2) {
                Logger.error(TAG, strings[4] + e2.getMessage());
            }
        }
    }

    // Merges new records into the cache and, when the network is available, uploads the cache in batches.
    static void uploadCachedRecords(Context context, JSONArray newRecords, String sdkType) {
        String cacheFile = strings[0];
        // The file is read only when nothing is in memory, so the cache field counts as the
        // current state once loaded.
        if (cache == null) {
            cache = readJsonFile(context, cacheFile);
        }
        JSONObject cacheObj = cache;
        if (cacheObj == null) {
            cacheObj = new JSONObject();
        }
        JSONArray records = cacheObj.optJSONArray(strings[1]);
        if (records == null) {
            records = new JSONArray();
        }
        try {
            if (newRecords != null && newRecords.length() > 0) {
                for (int i = 0; i < newRecords.length(); i++) {
                    records.put(newRecords.get(i));
                }
            }
            // When offline, the merged records are saved and nothing is sent; a JSONException here
            // is ignored and the upload path continues.
            if (!CommonUtils.isNetworkConnected(context)) {
                cacheObj.put(strings[1], records);
                writeJsonFile(context, strings[0], cacheObj);
                return;
            }
        } catch (JSONException e) {
        }
        if (records.length() > 0) {
            // The second argument is not read; batch size and total cap come from the constants
            // inside splitJsonArray.
            ArrayList<JSONArray> batches = splitJsonArray(records, 20480);
            ArrayList<JSONArray> remaining = new ArrayList<>();
            remaining.addAll(batches);
            try {
                Logger.warn(TAG, strings[26] + records.toString().getBytes(strings[8]).length);
            } catch (UnsupportedEncodingException e) {
            }
            Logger.warn(TAG, strings[45] + batches.size() + strings[44]);
            boolean stopped = false;
            for (int i = 0; i < batches.size(); i++) {
                JSONArray batch = batches.get(i);
                if (stopped) {
                    return;
                }
                // Empty batches, which splitJsonArray can produce, are dropped from the remaining
                // list without a request.
                if (batch.length() <= 0) {
                    remaining.remove(batch);
                } else {
                    try {
                        // The same object is reused for each request, so this replaces the
                        // previous batch rather than adding to it.
                        cacheObj.put(strings[1], batch);
                    } catch (JSONException e) {
                        Logger.warn(TAG, strings[31] + e);
                        removeSentBatch(context, cacheObj, batch, remaining);
                        continue;
                    }
                    try {
                        // Without an id or app key no batch can be sent, so everything not yet
                        // sent is saved and the upload stops.
                        if (!fillCommonFields(cacheObj, context)) {
                            persistRemaining(context, cacheObj, remaining);
                            return;
                        }
                    } catch (Exception e) {
                        Logger.warn(TAG, strings[29] + e);
                        persistRemaining(context, cacheObj, remaining);
                        return;
                    }
                    if (cacheObj != null) {
                        try {
                            Logger.verbose(TAG, strings[27] + cacheObj.toString(1));
                        } catch (JSONException e) {
                            Logger.verbose(TAG, strings[27] + cacheObj.toString());
                        }
                    }
                    // HttpSender.send returns an HTTP status or a negative code; the switch below
                    // maps each value to one cache action.
                    int status = HttpSender.send(context, cacheObj, true);
                    if (!TextUtils.isEmpty(sdkType) && sdkType.equals(SdkType.JANALYTICS.name())) {
                        Logger.info(TAG, sdkType + strings[42] + (status == 200 ? strings[43] : strings[41]));
                    }
                    // Codes -5 to -2 and 200 drop the batch from the cache. Codes -1, 404, 429,
                    // 500 and any other value save all remaining batches, and the loop goes on to
                    // the next batch. 401 clears the cache and ends the loop on the next pass.
                    switch (status) {
                        case -5:
                        case -4:
                        case -3:
                        case -2:
                            removeSentBatch(context, cacheObj, batch, remaining);
                            break;
                        case -1:
                        case 404:
                        case 429:
                        case 500:
                            // The batch stays in the remaining list here, so it is written back
                            // and kept for a later attempt.
                            persistRemaining(context, cacheObj, remaining);
                            break;
                        case 200:
                            removeSentBatch(context, cacheObj, batch, remaining);
                            break;
                        case 401:
                            // Setting stopped makes the next pass return before touching any
                            // further batch.
                            clearCacheFile(context);
                            stopped = true;
                            break;
                        default:
                            persistRemaining(context, cacheObj, remaining);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Replaces the cache in memory and on disk together with the given object; null empties the
     * file.
     */
    static void persistCache(Context context, JSONObject obj) {
        cache = obj;
        writeJsonFile(context, strings[0], obj);
    }

    /**
     * Refreshes the stored host first, then requires an exact, case-sensitive match; an empty url
     * or host gives false.
     */
    public static boolean isHostMatch(String url) {
        boolean bothSet;
        host = getCachedHost();
        if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(host)) {
            bothSet = true;
        } else {
            bothSet = false;
        }
        if (bothSet) {
            return url.equals(host);
        }
        return false;
    }

    /**
     * Like getHostUrl, but appends the given suffix; when the name cannot be resolved, the cached
     * host is returned without the suffix.
     */
    public static String buildUrl(String pathSuffix) {
        try {
            InetAddress.getByName(strings[24]);
        } catch (Exception e) {
            return getCachedHost();
        }
        return strings[25] + strings[24] + pathSuffix;
    }

    /**
     * Uses the platform default charset for the bytes. URL_SAFE swaps '+' and '/' for '-' and '_',
     * and NO_WRAP leaves out line breaks. A null input is caught and returns null.
     */
    public static String base64Encode(String str) {
        String base64 = null;
        try {
            byte[] bytes = str.getBytes();
            base64 = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
            return base64;
        } catch (Exception e) {
            Logger.error(strings[36], strings[35]);
            return base64;
        }
    }

    private static String gzipAndEncode(String s) {
        String encoded = null;
        try {
            byte[] buf = s.getBytes(strings[2]);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            OutputStream gos = new GZIPOutputStream(bos);
            gos.write(buf);
            // The GZIP stream must be closed before toByteArray so the compressed tail and trailer
            // are flushed into bos.
            gos.close();
            byte[] senddata = bos.toByteArray();
            bos.close();
            encoded = CommonUtils.encode(senddata);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return encoded;
    }

    /**
     * Maps a file name to the label used in log messages and in the delete fallback: the cache
     * file gets its own label and every other name shares one.
     */
    private static String getFileName(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            Logger.warn(TAG, strings[22]);
            return null;
        } else if (fileName.equals(strings[0])) {
            return strings[40];
        } else {
            return strings[39];
        }
    }
}
