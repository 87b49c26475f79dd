/*
 * Opens plain HttpURLConnections; httpGet applies the request's headers, sends by asking for the
 * status code, and disconnects, returning only that code.
 */
package cn.jiguang.net;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpUtils {

    private HttpUtils() {
    }

    // A connection through the system's proxy settings, which URL.openConnection follows.
    public static HttpURLConnection getHttpURLConnectionWithProxy(Context context, String url) throws IOException {
        // A URL with an unknown scheme throws MalformedURLException, a kind of IOException; the
        // cast holds for http and https URLs.
        return (HttpURLConnection) new URL(url).openConnection();
    }

    public static HttpResponse httpGet(Context context, HttpRequest request) throws IOException {
        HttpURLConnection connection = getHttpURLConnectionWithProxy(context, request.url);
        try {
            for (Map.Entry<String, String> property : request.properties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            // getResponseCode connects and sends the GET itself; the body is never read.
            return new HttpResponse(connection.getResponseCode());
        } finally {
            connection.disconnect();
        }
    }
}
