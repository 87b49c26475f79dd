/*
 * Serializes the JSON, takes the report URL and a signature from CacheFileManager, and posts the
 * body with Basic authorization built from that signature, gzipped when asked. Any IOException,
 * including a failed connect, becomes -1, the same value as a missing URL or signature.
 */
package cn.jiguang.storage;

import android.content.Context;

import cn.jiguang.net.HttpUtils;
import cn.jiguang.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

// Posts an upload to the report host, signed with the registration; answers the HTTP status, or -1.
final class HttpSender {

    private HttpSender() {
    }

    static int send(Context context, JSONObject payload, boolean gzip) {
        String url = CacheFileManager.getHostUrl(0);
        String body = payload.toString();
        String sign = CacheFileManager.signPayload(body, 0);
        // Nothing is sent unless both a host URL and a signature exist.
        if (StringUtils.isEmpty(url) || sign == null) {
            return -1;
        }
        HttpURLConnection connection = null;
        try {
            byte[] data = body.getBytes("UTF-8");
            connection = HttpUtils.getHttpURLConnectionWithProxy(context, url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Basic " + CacheFileManager.base64Encode(sign));
            if (gzip) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                OutputStream zip = new GZIPOutputStream(bytes);
                zip.write(data);
                // Closing the gzip stream writes its trailer; taking the bytes before that would
                // give a truncated archive.
                zip.close();
                data = bytes.toByteArray();
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            // Every header, Content-Encoding included, must be set before getOutputStream, which
            // starts the request.
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            // Any status is returned as it is, so a 4xx or 5xx reply is not turned into -1.
            return connection.getResponseCode();
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
