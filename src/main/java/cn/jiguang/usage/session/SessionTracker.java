/*
 * Tracks how long each activity or named screen stays in the foreground and turns those spans into
 * a cached JSON report. The start and end calls run on the caller's thread: they stamp
 * `startTime`/`endTime`, match the end against the stored `currentActivity` and append a
 * `SessionRecord` holding the duration in seconds. Follow-up work goes to task objects on one
 * background thread. `checkNewSession` uses the gap since the last end to decide whether a new
 * session begins. `saveSessionData` merges records into the cached report under `lock` and writes
 * it back. Keys and log messages all come from the `strings` table built in the static
 * initializer.
 */
package cn.jiguang.usage.session;

import android.app.Application;
import android.content.Context;

import cn.jiguang.analytics.prefs.PreferenceStore;
import cn.jiguang.core.config.CoreInfo;
import cn.jiguang.core.sdk.SdkVersion;
import cn.jiguang.storage.CacheFileManager;
import cn.jiguang.log.Logger;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionTracker {
	/**
	 * Tasks submitted here run one at a time, in the order they were submitted.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
    private String currentActivity = null;
    private boolean inSession = false;

    /**
     * Set to true by `startSession` and `endSession` and reset to false by the static initializer.
     */
    public static boolean started = false;
    public static boolean stopped = false;

    /**
     * While this is false, `checkContext` rejects every call to `startSession` and `endSession`.
     */
    private boolean enabled = true;
    /**
     * Start time of the span most recently closed by `endSession`; `saveSessionData` falls back on
     * it when no start time is stored in preferences.
     */
    long previousStartTime = 0;

    private WeakReference<JSONObject> cachedData = null;
    /**
     * In-memory copy of the cached report file; `loadReport` fills it lazily, and setting it to
     * null makes the next load read the file again.
     */
    JSONObject report = null;
    
    /**
     * Guards `report` and `sessions` while `checkNewSession` and `saveSessionData` read, merge,
     * clear and write them.
     */
    Object lock = new Object();
    
    private SessionTracker() {
    }
    
    private static SessionTracker instance = null;
    /**
     * Creates the single tracker lazily, checking once without the lock and again inside it.
     */
    public static SessionTracker getInstance() {
		if (instance == null) {
			synchronized (SessionTracker.class) {
				if (instance == null) {
					instance = new SessionTracker();
				}
			}
		}
    	
    	return instance;
    }

    /**
     * Stores the `startTime` field and derives the session id by hashing userId + packageName +
     * the `startTime` argument, skipping empty parts; userId "u1", package "com.app" and start
     * 5000 give the hash of "u1com.app5000".
     */
    private JSONObject buildSessionInfo(Context ctx, long startTime) {
        PreferenceStore.getInstance().putLong(ctx, strings[6], this.startTime);
        StringBuilder builder = new StringBuilder();
        String userId = CommonUtils.getUserId(ctx);
        if (!StringUtils.isEmpty(userId)) {
            builder.append(userId);
        }

        String packageName = CommonUtils.getPackageName(ctx);
        if (!StringUtils.isEmpty(packageName)) {
            builder.append(packageName);
        }

        builder.append(startTime);
        // The new id is kept in the field and in preferences even if the method returns null
        // further down.
        sessionId = CommonUtils.hash(builder.toString());
        PreferenceStore.getInstance().putString(ctx, strings[8], sessionId);

        JSONObject sessionInfo = new JSONObject();
        try {
            // An unregistered core yields null, so `checkNewSession` reports only the cached data.
            if (!CoreInfo.isRegistered()) {
            	Logger.info(strings[4], strings[2]);
                return null;
            }

            SessionTracker.addDeviceInfo(sessionInfo);
            sessionInfo.put(strings[7], CoreInfo.getUid());
            sessionInfo.put(strings[8], sessionId);
            sessionInfo.put(strings[5], strings[3]);      
		} catch (JSONException e1) {
			return null;
		}

        return sessionInfo;
    }

    // Decides whether a new session begins; if so, reports the session start together with the cached data
    void checkNewSession(Context ctx) {
        boolean newSession = false;
        if (!CoreInfo.isRegistered()) {
            Logger.info(strings[4], strings[19]);
            return;
        }

        // On the first call since creation, the gap is measured from the persisted last end time,
        // where -1 means none was stored; with the default timeout of 30 s (30000 ms), a start of
        // 100000 and a stored end of 60000 give 40000 > 30000, so a new session begins.
        if (firstRun) {
            firstRun = false;
            Logger.debug(strings[4], strings[17]);
            long lastEndTime = PreferenceStore.getInstance().getLong(ctx, strings[18], -1L);
            long elapsed = startTime - lastEndTime;
            if (lastEndTime == -1L || elapsed > sessionTimeoutSeconds * 1000L) {
                newSession = true;
            }
        } else if (startTime - endTime > sessionTimeoutSeconds * 1000L) {
            newSession = true;
        }

        // Kept in a field so that `saveSessionData` skips merging cached sessions after this call
        // has already emptied the cache.
        reportPending = newSession;
        if (reportPending) {
            Logger.debug(strings[4], strings[20]);
            JSONArray reports = new JSONArray();
            JSONObject sessionInfo = buildSessionInfo(ctx, startTime);
            if (sessionInfo != null) {
                reports.put(sessionInfo);
            }

            JSONObject cached;
            // The cached report is tagged with two extra keys, then the file, `report` and
            // `sessions` are cleared together under the lock, so the same records are not queued a
            // second time.
            synchronized (lock) {
                cached = loadReport(ctx);
                if (cached != null && cached.length() > 0) {
                    try {
                        cached.put(strings[5], strings[16]);
                        cached.put(strings[7], CoreInfo.getUid());
                    } catch (Exception e) {
                    }
                    CacheFileManager.writeJsonFile(ctx, strings[9], null);
                    report = null;
                    sessions = new ArrayList<SessionRecord>();
                }
            }

            if (cached != null && cached.length() > 0) {
                reports.put(cached);
            }
            // The session info (when built) goes first and the cached report second, and both are
            // handed to the cache in one batch.
            CacheFileManager.cacheRecords(ctx, reports);
        } else {
            // A continuing session reuses the id persisted by an earlier `buildSessionInfo`.
            sessionId = PreferenceStore.getInstance().getString(ctx, strings[8], null);
        }
    }

    /**
     * Splits the SDK version string and writes its first two pieces under two keys; the method is
     * used both for session info and for the saved report.
     */
    private static void addDeviceInfo(JSONObject data) throws JSONException {
        String sdkVersion = SdkVersion.getVersion();
        String sdkInfo[] = sdkVersion.split("");
        String sdkType = sdkInfo[0];
        String version = sdkInfo[1];
        data.put(strings[1], sdkType);
        data.put(strings[0], version);
    }

    // Merges the recorded sessions with the cached ones and writes them back to the cache file
    void saveSessionData(Context ctx) {
        if (ctx == null)
            return;

        synchronized (lock) {
            // The first of these keys is the one `checkNewSession` reads as the last end time on
            // its first run.
            PreferenceStore.getInstance().putLong(ctx, strings[18], endTime);
            PreferenceStore.getInstance().putLong(ctx, strings[24], endTime);

            // `loadedFromCache` starts true and is cleared here, so only the first save of this
            // tracker pulls older records out of the cached report.
            if (loadedFromCache) {
                loadedFromCache = false;
                // Each cached entry is an object with a single key mapping a name to a duration;
                // only its first key is read, and an entry that fails to parse is logged and
                // skipped.
                if (!reportPending && loadReport(ctx) != null) {
                    JSONArray cachedSessions = loadReport(ctx).optJSONArray(strings[26]);
                    if (cachedSessions != null) {
                        ArrayList<SessionRecord> records = new ArrayList<SessionRecord>();
                        for (int index = 0; index < cachedSessions.length(); index++) {
                            try {
                                JSONObject entry = cachedSessions.optJSONObject(index);
                                if (entry != null) {
                                    Iterator<String> keys = entry.keys();
                                    if (keys.hasNext()) {
                                        String name = keys.next();
                                        long duration = entry.getLong(name);
                                        records.add(new SessionRecord(name, duration));
                                    }
                                }
                            } catch (Exception e) {
                                Logger.error(strings[4], e.getMessage());
                            }
                        }
                        // Cached records are placed before the ones recorded in memory, which
                        // keeps the older ones first.
                        records.addAll(sessions);
                        sessions = new ArrayList<SessionRecord>();
                        sessions.addAll(records);
                    }
                }
            }

            JSONObject data = loadReport(ctx);
            if (data == null) {
                data = new JSONObject();
            }

            // The whole in-memory list is serialized as `{name: duration}` objects on every save;
            // the list itself is cleared only in `checkNewSession`.
            JSONArray sessionArray = new JSONArray();
            for (int index = 0; index < sessions.size(); index++) {
                SessionRecord session = sessions.get(index);
                JSONObject entry = new JSONObject();
                try {
                    entry.put(session.name, session.duration);
                    sessionArray.put(entry);
                } catch (JSONException e) {
                }
            }

            // With no records, any session array already in the loaded report is left as it was.
            if (sessionArray.length() > 0) {
                try {
                    data.put(strings[26], sessionArray);
                } catch (JSONException e) {
                }
            }

            if (data.length() > 0) {
                try {
                    long savedStartTime = PreferenceStore.getInstance().getLong(ctx, strings[6], 0L);
                    // The duration defaults to 10 s. With no stored start time it becomes
                    // `(endTime - previousStartTime) / 1000`: for example, 125000 - 5000 gives
                    // 120, while a non-positive gap keeps 10. In that case `previousStartTime` is
                    // also stored, so later saves take the other branch.
                    long duration = 10L;
                    if (savedStartTime == 0L) {
                        long elapsed = endTime - previousStartTime;
                        if (elapsed > 0L) {
                            duration = elapsed / 1000L;
                        }
                        PreferenceStore.getInstance().putLong(ctx, strings[6], previousStartTime);
                    } else {
                        duration = (endTime - savedStartTime) / 1000L;
                    }
                    data.put(strings[25], duration);
                    data.put(strings[7], CoreInfo.getUid());
                    data.put(strings[8], sessionId);
                    addDeviceInfo(data);
                } catch (Exception e) {
                }

                // An exception above leaves `data` only partly filled, but it is still kept and
                // written.
                report = data;
                if (report != null) {
                    try {
                        // The report's size in bytes, encoded with the charset named by
                        // `strings[27]`, is passed to `trimCache` before the file is written.
                        CacheFileManager.trimCache(ctx, report.toString().getBytes(strings[27]).length);
                    } catch (UnsupportedEncodingException e) {
                    } catch (Exception e) {
                        Logger.error(strings[4], e.getMessage());
                    }
                }
                CacheFileManager.writeJsonFile(ctx, strings[9], data);
            }
        }
    }

    /**
     * Returns false when tracking is disabled, when the context is null, or when it is the
     * `Application` itself, so only contexts of other types are tracked; `action` is appended to
     * the verbose log message.
     */
    private boolean checkContext(Context ctx, String action) {
        if (!enabled) {
            Logger.warn(strings[4], strings[23]);
            return false;
        }
        if (ctx == null) {
            Logger.warn(strings[4], strings[22]);
            return false;
        }
        if (ctx instanceof Application) {
            Logger.verbose(strings[4], strings[21] + action);
            return false;
        }
        return true;
    }

    /**
     * A null result from the file read leaves `report` null, so the next call tries the file
     * again.
     */
    final JSONObject loadReport(Context ctx) {
        if (report == null) {
            report = CacheFileManager.readJsonFile(ctx, strings[9]);
        }
        return report;
    }

    public final void startSession(Context ctx) {
        if(!checkContext(ctx, strings[29]))
            return;

        try{
            started = true;
            inSession = false;
        } catch (ClassCastException e) {
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        
        if(inSession) {
            Logger.verbose(strings[4], strings[28]);
            return;
        } else {
        	inSession = true;
        }
        
        startTime = System.currentTimeMillis();
        // The class name is recorded here so that `endSession` can require the same context class.
        currentActivity = ctx.getClass().getName();

        try {
        	executor.execute(new StartTask(this, ctx));
    	} catch (Exception e) {
    		
    	}
    }
    
    /**
     * Unlike `startSession`, this skips `checkContext`, and the given name takes the place of the
     * context class name.
     */
    public final void startSessionByName(final Context ctx, String name) {
        if(inSession) {
            Logger.verbose(strings[4], strings[13]);
            return;
        } else {
        	inSession = true;
        }
        
        currentActivity = name;
        startTime = System.currentTimeMillis();

        try {
        	executor.execute(new StartNamedTask(this, ctx));
    	} catch (Exception e) {
    		
    	}
    }

    public final void endSession(Context ctx) {
        if(!checkContext(ctx, strings[11]))
            return;

        try{
            stopped = true;
            inSession = true;
        } catch(ClassCastException e) {
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        
        if(!inSession) {
        	Logger.verbose(strings[4], strings[10]);
            return;
        }
        inSession = false;
        
        // When the class does not match, the span is discarded; `inSession` has already been
        // cleared above.
        if(currentActivity == null || !currentActivity.equals(ctx.getClass().getName())) {
            Logger.warn(strings[4], strings[12]);
            return;
        }

        endTime = System.currentTimeMillis();
        // Integer division truncates the duration to whole seconds: 61500 ms gives 61.
        SessionRecord session = new SessionRecord(currentActivity, (endTime - startTime) / 1000);
        sessions.add(session);
        // `endSessionByName` does not update this field; only the span closed here does.
        previousStartTime = startTime;
        
        try {
        	executor.execute(new EndTask(this, ctx));
    	} catch (Exception e) {
    	}
    }

    String sessionId = null;
    ArrayList<SessionRecord> sessions = new ArrayList<SessionRecord>();
    /**
     * Given in seconds and multiplied by 1000 wherever it is compared with millisecond gaps.
     */
    long sessionTimeoutSeconds = 30;
    long startTime = 0;
    long endTime = 0;
    boolean reportPending = false;
    boolean firstRun = true;
    /**
     * Starts true, which makes the first save merge records from the cached report.
     */
    boolean loadedFromCache = true;
    
    /**
     * Mirrors `endSession` but matches on the given name and leaves `previousStartTime` untouched.
     */
    public final void endSessionByName(final Context ctx, String name) {
        if(!inSession) {
            Logger.verbose(strings[4], strings[15]);
            return;
        }
        inSession = false;

        if(currentActivity == null || !currentActivity.equals(name)) {
            Logger.verbose(strings[4], strings[14]);
            return;
        }
        endTime = System.currentTimeMillis();
        SessionRecord session = new SessionRecord(currentActivity, (endTime - startTime) / 1000);
        sessions.add(session);

        try {
        	executor.execute(new EndNamedTask(this, ctx));
    	} catch (Exception e) {
    		
    	}
    }

    /**
     * Records the open span up to now but leaves `inSession` and `startTime` unchanged, so a later
     * end call adds another record that again counts from the same `startTime`.
     */
    public final void flushSession(Context ctx) {
        try{
        if(currentActivity == null || !inSession)
            return;

        endTime = System.currentTimeMillis();
        SessionRecord session = new SessionRecord(currentActivity, (endTime - startTime) / 1000);
        sessions.add(session);

        // Any exception, including a rejected submission, is swallowed, and the record added above
        // remains in `sessions`.
        executor.execute(new FlushTask(this, ctx));
        } catch(Exception e) {

        }
    }
    
	/**
	 * Holds the preference keys, JSON keys and log messages used throughout this class, each
	 * indexed by position and filled once in the static initializer.
	 */
	static final String[] strings;
	static
	{
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", ""
		};
		// Has the same length as `encoded`, so every index read elsewhere (0 to 29) has an entry.
		String[] decoded = new String[30];
		for (int index = 0; index < encoded.length; index++)
		{
			char[] chars = encoded[index].toCharArray();
			int position = 0;
			// XOR each character with a rotating five-value key
			do
			{
				int key;
				switch (position % 5)
				{
				case 0:
					key = 122;
					break;

				case 1:
					key = 127;
					break;

				case 2:
					key = 81;
					break;

				case 3:
					key = 74;
					break;

				default:
					key = 106;
					break;
				}
				chars[position] = (char)(key ^ chars[position]);
				position++;
			} while (position < chars.length);
			// Interning makes equal strings in the table share one instance.
			decoded[index] = (new String(chars)).intern();
		}
		strings = decoded;
		// These static fields are reset only after `strings` has been assigned.
		instance = null;
		started = false;
		stopped = false;
	}
}
