package cn.jiguang.crash;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import cn.jiguang.analytics.device.DeviceInfo;
import cn.jiguang.analytics.report.Reporter;
import cn.jiguang.api.MultiSpHelper;
import cn.jiguang.core.CoreConfig;
import cn.jiguang.storage.CacheFileManager;
import cn.jiguang.core.report.ReportInfo;
import cn.jiguang.core.report.crypto.Crypto;
import cn.jiguang.core.config.CoreInfo;
import cn.jiguang.log.Logger;
import cn.jiguang.net.HttpUtils;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.IoUtils;
import cn.jiguang.util.StringUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterThread extends Thread {
    private String address;
    private String appKey;
    private Context context;
    private String imei;
    private String channel;
    private int retryCount = 0;

    private static ExecutorService executor;
    private static AtomicInteger runningCount;
    private static CookieManager cookieManager;
    private static Object lock;

    private static final String[] strings;

    private RegisterThread() {
    }

    public static void register(Context context) {
        Logger.debug(strings[3], strings[48]);
        if (runningCount.get() >= 2) {
            Logger.debug(strings[3], strings[49]);
            return;
        }
        executor.execute(new RegisterThread(context));
    }

    @Override
    public final void run() {
        runningCount.incrementAndGet();
        try {
            if (StringUtils.isEmpty(this.appKey) && StringUtils.isEmpty(this.imei) && StringUtils.isEmpty(this.channel)) {
                Logger.warn(strings[3], strings[19]);
                return;
            }
            String deviceId = DeviceInfo.getDeviceId(this.context);
            if (!StringUtils.isEmpty(deviceId) && !MultiSpHelper.getBoolean(this.context, strings[12], false)) {
                saveRegistration(deviceId);
            } else {
                MultiSpHelper.commitLong(CoreConfig.appContext, strings[10], System.currentTimeMillis());
                String channel = this.channel;
                int channelType;
                // the channel prefix selects which stored address is used
                if (!StringUtils.isEmpty(channel)) {
                    if (channel.startsWith(strings[18]) || channel.startsWith(strings[15]) || channel.startsWith(strings[16]) || channel.startsWith(strings[11])) {
                        channelType = 0;
                    } else if (channel.startsWith(strings[6]) || channel.startsWith(strings[13]) || channel.startsWith(strings[5])) {
                        channelType = 1;
                    } else if (channel.startsWith(strings[9]) || channel.startsWith(strings[8]) || channel.startsWith(strings[7])) {
                        channelType = 2;
                    } else {
                        channelType = -1;
                    }
                } else {
                    channelType = -1;
                }
                Logger.debug(strings[3], new StringBuilder(strings[17]).append(channelType).toString());
                if (channelType != -1) {
                    loadAddress(channelType);
                    if (!StringUtils.isEmpty(this.address)) {
                        doRegister(this.appKey, this.imei, this.channel);
                    }
                } else {
                    String lastAddress = "";
                    for (int type = 0; type < 3; type++) {
                        loadAddress(type);
                        Logger.debug(strings[3], new StringBuilder(strings[17]).append(type).toString());
                        if (StringUtils.isEmpty(this.address) || lastAddress.equals(this.address)) {
                            Logger.debug(strings[3], strings[14]);
                        } else {
                            lastAddress = this.address;
                            if (doRegister(this.appKey, this.imei, this.channel)) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            runningCount.decrementAndGet();
        }
    }

    private static void storeCookies(Map<String, List<String>> headers) {
        List<String> cookies = headers.get(strings[123]);
        if (cookies != null) {
            for (String cookie : cookies) {
                cookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
            }
        }
    }

    private HttpResult sendRequest(Context context, String urlStr, int retry, long sleep, boolean isRedirect, File file, String fieldName) {
        Logger.debug(strings[3], strings[87]);
        Logger.debug(strings[3], new StringBuilder(strings[99]).append(urlStr).append(strings[105]).append(file != null ? file.getAbsolutePath() : null).append(strings[78]).append(fieldName).append(strings[73]).append(file != null ? file.getName() : null).append(strings[94]).append(isRedirect).toString());
        sleep = (sleep < 200 || sleep > 60000) ? 2000 : sleep;
        String uuid = UUID.randomUUID().toString();
        String boundaryPrefix = strings[93];
        String lineEnd = strings[77];
        String contentType = strings[91];
        HttpURLConnection httpURLConnection = null;
        int responseCode = -1;
        Map<String, List<String>> headers = null;
        InputStream inputStream = null;
        if (cookieManager == null) {
            cookieManager = new CookieManager();
        }
        int attempts = 0;
        while (true) {
            try {
                httpURLConnection = HttpUtils.getHttpURLConnectionWithProxy(context, urlStr);
                httpURLConnection.setConnectTimeout(30000);
                httpURLConnection.setReadTimeout(30000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod(strings[69]);
                httpURLConnection.setRequestProperty(strings[86], strings[34]);
                httpURLConnection.addRequestProperty(strings[98], strings[96]);
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
                    System.setProperty(strings[101], strings[103]);
                }
                if (cookieManager.getCookieStore().getCookies().size() > 0) {
                    httpURLConnection.setRequestProperty(strings[106], TextUtils.join("", cookieManager.getCookieStore().getCookies()));
                }
                httpURLConnection.setInstanceFollowRedirects(isRedirect);
                Logger.debug(strings[3], new StringBuilder(strings[82]).append(file).toString());
                if (file != null) {
                    // multipart upload of the given file
                    httpURLConnection.setRequestProperty(strings[83], contentType + strings[100] + uuid);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    dataOutputStream.write(new StringBuffer().append(boundaryPrefix).append(uuid).append(lineEnd).append(new StringBuilder(strings[107]).append(fieldName).append(strings[97]).append(file.getName()).append("").append(lineEnd).toString()).append(new StringBuilder(strings[88]).append(lineEnd).toString()).append(lineEnd).toString().getBytes());
                    FileInputStream fileInputStream = new FileInputStream(file);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = fileInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        dataOutputStream.write(buffer, 0, read);
                    }
                    fileInputStream.close();
                    dataOutputStream.write(lineEnd.getBytes());
                    dataOutputStream.write((boundaryPrefix + uuid + boundaryPrefix + lineEnd).getBytes());
                    dataOutputStream.flush();
                    dataOutputStream.close();
                }
                responseCode = httpURLConnection.getResponseCode();
                storeCookies(httpURLConnection.getHeaderFields());
                Logger.debug(strings[3], new StringBuilder(strings[104]).append(responseCode).toString());
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String location = httpURLConnection.getHeaderField(strings[84]);
                    Logger.debug(strings[3], new StringBuilder(strings[72]).append(location).toString());
                    if (retry >= 0) {
                        return sendRequest(context, location, retry - 1, 0, isRedirect, null, null);
                    }
                    return null;
                }
                if (responseCode == 200) {
                    inputStream = httpURLConnection.getInputStream();
                    headers = httpURLConnection.getHeaderFields();
                    String body = new String(IoUtils.readFully(inputStream), strings[34]);
                    if (responseCode >= 200 && responseCode < 300) {
                        if (body == null) {
                            try {
                                Logger.verbose(strings[3], strings[80], null);
                                body = strings[68];
                            } catch (Exception e) {
                                Logger.debug(strings[3], strings[70], e);
                                body = strings[68];
                            }
                        }
                    } else if (responseCode >= 400 && responseCode < 500) {
                        if (HttpURLConnection.HTTP_BAD_REQUEST == responseCode) {
                            Logger.info(strings[3], new StringBuilder(strings[102]).append(urlStr).toString());
                            body = strings[75];
                        } else if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
                            Logger.info(strings[3], new StringBuilder(strings[92]).append(urlStr).toString());
                            body = strings[68];
                        } else if (HttpURLConnection.HTTP_NOT_FOUND == responseCode) {
                            Logger.info(strings[3], new StringBuilder(strings[76]).append(urlStr).toString());
                            body = strings[68];
                        } else if (HttpURLConnection.HTTP_NOT_ACCEPTABLE == responseCode) {
                            Logger.info(strings[3], new StringBuilder(strings[90]).append(urlStr).toString());
                            body = strings[68];
                        } else if (HttpURLConnection.HTTP_CLIENT_TIMEOUT == responseCode) {
                            Logger.info(strings[3], new StringBuilder(strings[109]).append(urlStr).toString());
                            body = strings[68];
                        } else if (HttpURLConnection.HTTP_CONFLICT == responseCode) {
                            Logger.info(strings[3], new StringBuilder(strings[108]).append(urlStr).toString());
                            body = strings[68];
                        } else {
                            body = null;
                        }
                    } else if (responseCode >= 500 && responseCode < 600) {
                        Logger.info(strings[3], new StringBuilder(strings[71]).append(responseCode).append(strings[74]).append(urlStr).toString());
                        body = strings[68];
                    } else {
                        Logger.info(strings[3], new StringBuilder(strings[85]).append(responseCode).append(strings[74]).append(urlStr).toString());
                        body = strings[68];
                    }
                    return new HttpResult(responseCode, headers, body);
                }
            } catch (SSLPeerUnverifiedException e) {
                Logger.notice(strings[3], strings[89]);
            } catch (Exception e) {
                Logger.verbose(strings[3], strings[81], e);
            } catch (AssertionError e) {
                Logger.notice(strings[3], new StringBuilder(strings[95]).append(e.toString()).toString());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode != 200 && !CommonUtils.isNetworkConnected(context)) {
                return null;
            }
            if (attempts >= 3) {
                break;
            }
            attempts++;
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
            }
        }
        return new HttpResult(-1, headers, strings[79]);
    }

    private String loadAddress(int channelType) {
        String address;
        Context context = this.context;
        if (channelType >= 0 && channelType < 3) {
            address = CoreInfo.getString(context, new StringBuilder(strings[63]).append(channelType).toString(), strings[62]);
        } else {
            address = strings[62];
        }
        this.address = address;
        Logger.debug(strings[3], new StringBuilder(strings[64]).append(this.address).toString());
        return this.address;
    }

    private String handleResponse(String query, HttpResult result) {
        return saveResponse(this.context, result) ? retryFetch(query) : null;
    }

    private String computeSign(TreeMap<String, String> parameters) {
        if (parameters.size() == 0) {
            Logger.warn(strings[3], strings[21]);
            return null;
        }
        Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
        StringBuilder plainTextSign = new StringBuilder();
        while (it.hasNext()) {
            plainTextSign.append(it.next().getValue());
        }
        String udiForEncrypt = DeviceInfo.getUdid(this.context);
        Logger.debug(strings[3], strings[20]);
        String sign = CommonUtils.hash(plainTextSign.toString() + udiForEncrypt).toUpperCase();
        Logger.debug(strings[3], new StringBuilder(strings[23]).append(plainTextSign).toString());
        Logger.debug(strings[3], new StringBuilder(strings[22]).append(sign).toString());
        return sign;
    }

    private static boolean saveResponse(Context context, HttpResult response) {
        if (context == null) {
            Logger.warn(strings[3], strings[30]);
            return false;
        } else if (response == null) {
            return false;
        } else {
            try {
                Logger.debug(strings[3], new StringBuilder(strings[36]).append(response).toString());
            } catch (Exception ex) {
                Logger.info(strings[3], strings[38], ex);
            }
            String fileName = strings[35];
            StringBuilder content = new StringBuilder("");
            if (response.headers != null && response.headers.size() > 0) {
                for (Map.Entry<String, List<String>> entry : response.headers.entrySet()) {
                    if (entry.getKey() != null) {
                        content.append(entry.getKey()).append(strings[25]);
                    }
                    Iterator<String> it = entry.getValue().iterator();
                    if (it.hasNext()) {
                        content.append(it.next());
                        while (it.hasNext()) {
                            content.append(strings[29]).append(it.next());
                        }
                    }
                    content.append("\n");
                }
            }
            content.append(strings[37]);
            if (!TextUtils.isEmpty(response.body)) {
                content.append(response.body);
            }
            FileOutputStream fileOutputStream = null;
            try {
                context.deleteFile(fileName);
                fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                fileOutputStream.write(content.toString().getBytes(strings[34]));
            } catch (FileNotFoundException e) {
                Logger.info(strings[3], new StringBuilder(strings[27]).append(fileName).append(strings[24]).append(e.getMessage()).toString());
                return false;
            } catch (UnsupportedEncodingException e) {
                Logger.info(strings[3], new StringBuilder(strings[26]).append(fileName).append(strings[28]).append(e.getMessage()).toString());
                return false;
            } catch (IOException e) {
                Logger.info(strings[3], new StringBuilder(strings[33]).append(fileName).append(strings[28]).append(e.getMessage()).toString());
                return false;
            } catch (NullPointerException e) {
                Logger.info(strings[3], new StringBuilder(strings[39]).append(fileName).append(strings[31]).append(e.getMessage()).toString());
                return false;
            } finally {
                CacheFileManager.closeQuietly(fileOutputStream);
            }
            try {
                String tempFileName = strings[32];
                context.deleteFile(tempFileName);
                String fileDir = context.getFilesDir() + File.separator;
                List<File> files = new ArrayList<>();
                files.add(new File(fileDir + fileName));
                FileUtils.compress(files, new File(fileDir + tempFileName));
                return true;
            } catch (IOException ex2) {
                ex2.printStackTrace();
                return false;
            }
        }
    }

    private boolean doRegister(String appKey, String imei, String channel) {
        Logger.debug(strings[3], new StringBuilder(strings[112]).append(appKey).append(strings[113]).append(imei).append(strings[116]).append(channel).toString());
        TreeMap<String, String> treeMap = new TreeMap<>();
        if (!StringUtils.isEmpty(appKey)) {
            treeMap.put(strings[53], appKey);
        }
        if (!StringUtils.isEmpty(imei)) {
            treeMap.put(strings[51], imei);
        }
        if (!StringUtils.isEmpty(channel)) {
            treeMap.put(strings[58], channel);
        }
        treeMap.put(strings[117], CoreInfo.getString(this.context, strings[115], strings[114]));
        treeMap.put(strings[110], CoreInfo.getString(this.context, strings[120], ""));
        treeMap.put(strings[119], ReportInfo.getTimestamp());
        treeMap.put(strings[111], computeSign(treeMap));
        String query = "";
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            try {
                query = query + "" + entry.getKey() + "" + URLEncoder.encode(entry.getValue(), strings[34]);
            } catch (UnsupportedEncodingException e) {
            }
        }
        Logger.debug(strings[3], new StringBuilder(strings[118]).append(query).toString());
        HttpResult result;
        try {
            result = sendRequest(this.context, this.address + strings[47] + query, 10, 30000, false, null, null);
        } catch (Throwable th) {
            return false;
        }
        if (result == null) {
            return false;
        }
        Logger.debug(strings[3], new StringBuilder(strings[46]).append(result.statusCode).append(strings[40]).append(result.body).toString());
        if (result.statusCode != 200) {
            return false;
        }
        String phone;
        JSONObject json = parseJson(result.body);
        if (json != null) {
            if (json.optInt(strings[43], -1) != 200) {
                return false;
            }
            phone = decodePhone(json.optString(strings[44]));
        } else if (result.headers == null && TextUtils.isEmpty(result.body)) {
            phone = null;
        } else {
            synchronized (lock) {
                this.retryCount = 0;
                phone = null;
                try {
                    phone = handleResponse(query, result);
                } catch (Throwable th) {
                }
                this.context.deleteFile(strings[35]);
                this.context.deleteFile(strings[32]);
            }
        }
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        saveRegistration(phone);
        return true;
    }

    public static String getDeviceHash(Context context) {
        String hash = "";
        if (context == null) {
            Logger.warn(strings[3], strings[121]);
        } else {
            hash = CommonUtils.hash(((CommonUtils.getAppKey(context, hash) + CommonUtils.getImei(context, hash)) + CommonUtils.getChannel(context, hash)));
            Logger.debug(strings[3], new StringBuilder(strings[122]).append(hash).toString());
        }
        return hash;
    }

    private String decodePhone(String decryptString) {
        String decrypted = decrypt(decryptString);
        Logger.debug(strings[3], new StringBuilder(strings[2]).append(decrypted).toString());
        String phone = null;
        if (StringUtils.isEmpty(decrypted)) {
            Logger.warn(strings[3], strings[0]);
        } else if (!Patterns.PHONE.matcher(decrypted).matches()) {
            Logger.warn(strings[3], strings[1]);
        } else {
            phone = decrypted;
        }
        return phone;
    }

    private static JSONObject parseJson(String body) {
        JSONObject json = null;
        try {
            if (!TextUtils.isEmpty(body)) {
                json = new JSONObject(body);
            }
        } catch (JSONException e) {
        } catch (Exception e2) {
        }
        return json;
    }

    private String retryFetch(String token) {
        String phone = null;
        Logger.info(strings[3], new StringBuilder(strings[41]).append(token).toString());
        if (TextUtils.isEmpty(token)) {
            Logger.warn(strings[3], strings[42]);
        } else {
            HttpResult result;
            try {
                result = sendRequest(this.context, this.address + strings[47] + token, 10, 30000, false, new File(this.context.getFilesDir() + File.separator + strings[32]), strings[45]);
            } catch (Throwable th) {
                return phone;
            }
            Logger.debug(strings[3], new StringBuilder(strings[46]).append(result.statusCode).append(strings[40]).append(result.body).toString());
            if (result.statusCode == 200) {
                JSONObject json = parseJson(result.body);
                if (json != null) {
                    if (json.optInt(strings[43], -1) == 200) {
                        phone = decodePhone(json.optString(strings[44]));
                    }
                } else {
                    if (result.headers != null || !TextUtils.isEmpty(result.body)) {
                        if (this.retryCount > 4) {
                            return phone;
                        }
                        this.retryCount++;
                        try {
                            return handleResponse(token, result);
                        } catch (Throwable th) {
                        }
                    }
                    phone = null;
                }
            }
        }
        return phone;
    }

    private void saveRegistration(String hash) {
        Logger.debug(strings[3], new StringBuilder(strings[60]).append(hash).toString());
        Context context = this.context;
        String deviceHash = getDeviceHash(context);
        CoreInfo.putString(context, StringUtils.isEmpty(deviceHash) ? strings[55] : deviceHash, hash);
        try {
            JSONObject json = new JSONObject();
            json.put(strings[44], hash);
            if (!StringUtils.isEmpty(this.appKey)) {
                json.put(strings[53], this.appKey);
            }
            if (!StringUtils.isEmpty(this.channel)) {
                json.put(strings[58], this.channel);
            }
            if (!StringUtils.isEmpty(this.imei)) {
                json.put(strings[51], this.imei);
            }
            String encrypted = json.toString();
            try {
                encrypted = CoreInfo.getEncryptedString(encrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtils.isEmpty(encrypted)) {
                JSONObject report = new JSONObject();
                report.put(strings[52], encrypted);
                report.put(strings[59], CoreInfo.getVersionInfo());
                report.put(strings[57], strings[61]);
                Logger.debug(strings[3], new StringBuilder(strings[56]).append(encrypted).toString());
                Logger.debug(strings[3], new StringBuilder(strings[54]).append(report.toString()).toString());
                Reporter.report(this.context, report);
                MultiSpHelper.commitBoolean(this.context, strings[12], false);
            }
        } catch (JSONException e2) {
            Logger.error(strings[3], strings[50], e2);
        }
    }

    private String decrypt(String string) {
        try {
            return Crypto.decrypt(string, DeviceInfo.getUdid(this.context).substring(0, 16));
        } catch (Exception e) {
            Logger.warn(strings[3], new StringBuilder(strings[4]).append(e.getMessage()).toString());
            return null;
        }
    }

    static {
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", ""
        };
        String[] decoded = new String[124];
        for (int index = 0; index < 124; index++) {
            char[] chars = encoded[index].toCharArray();
            int length = chars.length;
            int pos = 0;
            // each character is XOR-ed with a key cycling over five values
            do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 42;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 16;
                        break;
                    case 3:
                        key = 90;
                        break;
                    default:
                        key = 101;
                        break;
                }
                chars[pos] = (char) (key ^ chars[pos]);
                pos++;
            } while (pos < length);
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        executor = Executors.newSingleThreadExecutor();
        lock = new Object();
        runningCount = new AtomicInteger();
    }

    private RegisterThread(Context context) {
        this.context = context;
        this.appKey = CommonUtils.getAppKey(context, this.appKey);
        this.imei = CommonUtils.getImei(context, this.imei);
        this.channel = CommonUtils.getChannel(context, this.channel);
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
    }

    public static int parseType(String channel) {
        if (StringUtils.isEmpty(channel)) {
            return -1;
        }
        if (channel.equalsIgnoreCase(strings[65])) {
            return 2;
        }
        if (channel.equalsIgnoreCase(strings[67])) {
            return 0;
        }
        if (channel.equalsIgnoreCase(strings[66])) {
            return 1;
        }
        return -1;
    }
}
