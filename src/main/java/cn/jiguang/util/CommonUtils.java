/*
 * Static helpers the SDK shares: app and device facts from the package manager and the telephony
 * and connectivity services, MD5 hex hashing, the day as a yyyyMMdd string, and Base64. Lookups
 * that can fail return a default or an empty result instead of throwing, and the user id comes
 * from CoreInfo's stored registration.
 */
package cn.jiguang.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import cn.jiguang.core.config.CoreInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtils {

    private CommonUtils() {
    }

    // The package name and version of the app, or an empty object when the package can't be read.
    public static JSONObject getAppInfo(Context context) {
        JSONObject info = new JSONObject();
        // On failure the object keeps any keys already put, so the result may be partial rather
        // than empty.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("pkgname", packageInfo.packageName);
            info.put("version_name", packageInfo.versionName);
            info.put("version_code", packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException | JSONException e) {
        }
        return info;
    }

    // Lower-case hex MD5 of the string, or null for null.
    public static String hash(String s) {
        if (s == null) {
            return null;
        }
        try {
            // MD5 gives 16 bytes, which become 32 hex digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives the unsigned value 0 to 255, so -1 prints as ff, and %02x pads 10
                // to 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String getAppKey(Context context) {
        return AppInfo.getAppKey(context);
    }

    public static String getAppKey(Context context, String defaultValue) {
        String appKey = AppInfo.getAppKey(context);
        // An empty app key counts as missing, so both null and empty give the default.
        return StringUtils.isEmpty(appKey) ? defaultValue : appKey;
    }

    public static String getChannel(Context context, String defaultValue) {
        String channel = AppInfo.getMetaData(context, AppInfo.CHANNEL);
        return StringUtils.isEmpty(channel) ? defaultValue : channel;
    }

    // The device's IMEI where the app may read it, else the default.
    public static String getImei(Context context, String defaultValue) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission; without it the SecurityException, a
            // RuntimeException, is caught below and the default returned.
            String imei = manager == null ? null : manager.getDeviceId();
            return StringUtils.isEmpty(imei) ? defaultValue : imei;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // Connected only when an active network exists and reports isConnected.
        return network != null && network.isConnected();
    }

    public static String getCurrentDate() {
        // Eight ASCII digits for year, month and day in the device's default time zone; the US
        // locale keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    // The registered user id, or null before registration.
    public static String getUserId(Context context) {
        // Registration means a nonzero uid, so a uid of 42 gives the string 42.
        return CoreInfo.isRegistered() ? String.valueOf(CoreInfo.getUid()) : null;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String encode(byte[] data) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
