/*
 * Most getters read the preferences file through the static app context in CoreConfig, so before
 * that context is set they fall back to defaults: zero uid, null strings, the current time.
 * Registration is judged only by a nonzero stored uid, and several getters are aliases over the
 * uid or over the constant SDK version. Encryption derives a 16-character AES key from the stored
 * secret and hands it to Crypto.
 */
package cn.jiguang.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.core.CoreConfig;
import cn.jiguang.core.report.crypto.Crypto;
import cn.jiguang.core.sdk.SdkVersion;
import cn.jiguang.util.CommonUtils;

// The SDK's registration and settings, kept in the app's shared preferences.
public final class CoreInfo {

    private static final String PREFS = "cn.jiguang.core";

    private CoreInfo() {
    }

    private static SharedPreferences prefs(Context context) {
        // A null context yields null, which each caller turns into its default instead of
        // throwing.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static boolean isInitialized() {
        return CoreConfig.appContext != null;
    }

    public static long getUid() {
        SharedPreferences prefs = prefs(CoreConfig.appContext);
        // Zero doubles as the unregistered marker that isRegistered tests.
        return prefs == null ? 0 : prefs.getLong("uid", 0);
    }

    public static long getId() {
        return getUid();
    }

    public static long getIdentifier() {
        return getUid();
    }

    public static boolean isRegistered() {
        return getUid() != 0;
    }

    public static boolean isReportEnabled() {
        // Reporting is on exactly when registered; no separate flag is stored.
        return isRegistered();
    }

    public static String getSecret() {
        return getString(CoreConfig.appContext, "secret", null);
    }

    public static String getAddress() {
        return getString(CoreConfig.appContext, "address", null);
    }

    public static String getHost() {
        return getString(CoreConfig.appContext, "host", null);
    }

    // The time of registration, or now before it.
    public static long getTimestamp() {
        SharedPreferences prefs = prefs(CoreConfig.appContext);
        // The fallback is computed on each call, so before registration two calls return different
        // values.
        return prefs == null ? System.currentTimeMillis() : prefs.getLong("timestamp", System.currentTimeMillis());
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getVersion() {
        return SdkVersion.getVersion();
    }

    public static String getVersionInfo() {
        return SdkVersion.getVersion();
    }

    // Encrypts with the registration's secret; fails before registration.
    public static String getEncryptedString(String s) throws Exception {
        String secret = getSecret();
        if (secret == null) {
            throw new IllegalStateException("not registered");
        }
        // The first 16 hex digits of the secret's MD5 are 16 ASCII bytes, an AES-128 key, which
        // Crypto also uses as the IV.
        return Crypto.encrypt(s, CommonUtils.hash(secret).substring(0, 16));
    }
}
