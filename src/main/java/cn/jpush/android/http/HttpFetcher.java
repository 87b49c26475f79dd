/*
 * Performs HTTP GET requests with retries and pauses between attempts. requestWithRetry sends the
 * request through the library's HttpUtils and returns its response object. downloadBytes calls
 * fetchBytes repeatedly; fetchBytes uses HttpURLConnection directly and returns the body as bytes
 * only when it is complete. Both methods replace a timeout outside 200–60000 ms with 2000 ms and
 * sleep on the calling thread, so they block the caller. Header names, header values and log text
 * are read by index from a table that the static initializer builds once when the class loads.
 */
package cn.jpush.android.http;

import android.os.Build;

import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jiguang.log.Logger;
import cn.jiguang.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class HttpFetcher
{
    /**
     * Holds twenty entries, indices 0 to 19, which are written once in the static initializer and
     * only read afterwards, as log tags, request header names and values, and message prefixes.
     */
    private static final String[] strings;

    static
    {
        String[] ss = new String[20];
        String item = "";
        int i = 0;
        // Starting at -1 sends the first decoded item to the default case, which stores it at
        // index 0.
        int j = -1;
        String[] raw = ss;
        decode:
        while (true)
        {
            // XOR each character with a repeating five-character key; the first character is always touched
            char[] array = item.toCharArray();
            int length = array.length;
            int pass = 0;
            do
            {
                // The character's position modulo 5 picks the key slot, so position 7 uses slot 2
                // and position 10 wraps back to slot 0.
                int k = (pass % 5);
                char p;
                switch (k)
                {
                case 0:
                    p = 'R';
                    break;

                case 1:
                    p = 'Y';
                    break;

                case 2:
                    p = '\b';
                    break;

                case 3:
                    p = '\f';
                    break;

                default:
                    p = 'g';
                    break;
                }
                array[pass] = ((char) (p ^ array[pass]));
                pass++;
            }
            while (pass < length);
            item = new String(array).intern();
            // Case k stores the item at index k+1 and moves j and i forward by one, so the default
            // case fills index 0, cases 0 to 17 fill indices 1 to 18, and case 18 fills index 19
            // and ends the loop.
            switch (j)
            {
            case 18:
                raw[i] = item;
                // The final static field is assigned only here, after every slot has been filled.
                strings = ss;
                break decode;

            case 0:
                raw[i] = item;
                item = "";
                j = 1;
                i = 2;
                raw = ss;
                break;

            case 1:
                raw[i] = item;
                item = "";
                j = 2;
                i = 3;
                raw = ss;
                break;

            case 2:
                raw[i] = item;
                item = "";
                j = 3;
                i = 4;
                raw = ss;
                break;

            case 3:
                raw[i] = item;
                item = "";
                j = 4;
                i = 5;
                raw = ss;
                break;

            case 4:
                raw[i] = item;
                item = "";
                j = 5;
                i = 6;
                raw = ss;
                break;

            case 5:
                raw[i] = item;
                item = "";
                j = 6;
                i = 7;
                raw = ss;
                break;

            case 6:
                raw[i] = item;
                item = "";
                j = 7;
                i = 8;
                raw = ss;
                break;

            case 7:
                raw[i] = item;
                item = "";
                j = 8;
                i = 9;
                raw = ss;
                break;

            case 8:
                raw[i] = item;
                item = "";
                j = 9;
                i = 10;
                raw = ss;
                break;

            case 9:
                raw[i] = item;
                item = "";
                j = 10;
                i = 11;
                raw = ss;
                break;

            case 10:
                raw[i] = item;
                item = "";
                j = 11;
                i = 12;
                raw = ss;
                break;

            case 11:
                raw[i] = item;
                item = "";
                j = 12;
                i = 13;
                raw = ss;
                break;

            case 12:
                raw[i] = item;
                item = "";
                j = 13;
                i = 14;
                raw = ss;
                break;

            case 13:
                raw[i] = item;
                item = "";
                j = 14;
                i = 15;
                raw = ss;
                break;

            case 14:
                raw[i] = item;
                item = "";
                j = 15;
                i = 16;
                raw = ss;
                break;

            case 15:
                raw[i] = item;
                item = "";
                j = 16;
                i = 17;
                raw = ss;
                break;

            case 16:
                raw[i] = item;
                item = "";
                j = 17;
                i = 18;
                raw = ss;
                break;

            case 17:
                raw[i] = item;
                item = "";
                j = 18;
                i = 19;
                raw = ss;
                break;

            default:
                raw[i] = item;
                item = "";
                j = 0;
                i = 1;
                raw = ss;
                break;
            }
        }
    }

    public static HttpResponse requestWithRetry(String url, int retryNumber, long timeout)
    {
        Logger.debug(strings[15], (new StringBuilder(strings[19])).append(url).toString());
        // A timeout outside 200–60000 ms becomes 2000 ms, so a zero or negative value cannot
        // produce a busy retry loop.
        if (timeout < 200L || timeout > 60000L)
            timeout = 2000L;
        int retry = 0;
        HttpResponse httpResponse = null;
        // Makes up to retryNumber+1 requests: with retryNumber 2 there are at most three requests
        // and two sleeps, and a negative retryNumber allows only one request.
        while (true)
        {
            attempt:
            {
                try
                {
                    HttpRequest httpRequest = new HttpRequest(url);
                    httpRequest.setRequestProperty(strings[7], strings[17]);
                    httpRequest.setRequestProperty(strings[1], strings[14]);
                    // The SDK string is parsed on every attempt, and the system property is set
                    // before the request on API levels below 8.
                    int sdkVersionInt = Integer.parseInt(Build.VERSION.SDK);
                    if (sdkVersionInt < Build.VERSION_CODES.FROYO)
                        System.setProperty(strings[11], strings[6]);
                    httpResponse = HttpUtils.httpGet(null, httpRequest);
                    int code = httpResponse.getResponseCode();
                    Logger.verbose(strings[15], (new StringBuilder(strings[2])).append(code).toString());
                    // Only status 200 returns at once; any other status falls through to the retry
                    // check.
                    if (code == 200)
                        return httpResponse;
                }
                catch (Exception e)
                {
                    Logger.verbose(strings[15], strings[16], e);
                }
                catch (AssertionError e)
                {
                    // AssertionError is not an Exception, so it needs its own catch to keep one
                    // failed attempt from ending the loop.
                    Logger.warn(strings[15], (new StringBuilder(strings[18])).append(e.toString()).toString());
                }

                // When retries run out, the method returns the last response it received, which
                // can have a non-200 status, or null if no request ever returned a response.
                if (retry >= retryNumber)
                    break attempt;
                ++retry;
                try
                {
                    // The pause is the same for every attempt, and an interrupt is swallowed so
                    // the loop carries on.
                    Thread.sleep(timeout);
                }
                catch (InterruptedException ignored)
                {
                }
                continue;
            }

            return httpResponse;
        }
    }
    /**
     * Runs up to four rounds of fetchBytes and stops at the first non-null result. This is the
     * only retry for 400 and 404, because fetchBytes returns null for those without retrying.
     */
    public static byte[] downloadBytes(String url, int retryNumber, long timeout, int type)
    {
        byte[] data = null;
        for (int i = 0; i < 4; i++)
        {
            data = fetchBytes(url, retryNumber, timeout);
            if (data != null)
            {
                break;
            }
        }
        return data;
    }

    private static byte[] fetchBytes(String url, int retryNumber, long timeout)
    {
        int retryCount = 0;
        InputStream is = null;
        HttpURLConnection conn = null;
        int code = 0;
        int contentLength = 0;
        byte[] byteData = null;
        // A retry count outside 1–10 becomes 1, so one failed attempt is followed by at most one
        // more.
        if (retryNumber <= 0 || retryNumber > 10)
            retryNumber = 1;
        if (timeout < 200L || timeout > 60000L)
            timeout = 2000L;

        Logger.debug(strings[15], (new StringBuilder(strings[12])).append(url).toString());
        do
        {
            attempt:
            {
                try
                {
                    URL httpUrl = new URL(url);
                    conn = (HttpURLConnection) httpUrl.openConnection();
                    conn.setRequestProperty(strings[1], strings[14]);
                    conn.addRequestProperty(strings[7], strings[17]);
                    int sdkVersionInt = Integer.parseInt(Build.VERSION.SDK);
                    if (sdkVersionInt < Build.VERSION_CODES.FROYO)
                        System.setProperty(strings[11], strings[6]);
                    code = conn.getResponseCode();
                    Logger.verbose(strings[15], (new StringBuilder(strings[2])).append(code).toString());
                    if (code == 200)
                    {
                        // The declared length is read before the body. It is -1 when the server
                        // does not declare one, and that value passes the length check below.
                        contentLength = conn.getContentLength();
                        is = conn.getInputStream();
                        byteData = (is != null) ? IoUtils.readFully(is) : null;
                        break attempt;
                    }
                    // 400 and 404 leave the attempt block without a pause or retry, because
                    // repeating the request is not expected to change the answer.
                    if (code == 400 || code == 404)
                    {
                        break attempt;
                    }
                }
                catch (SSLPeerUnverifiedException e)
                {
                    Logger.error(strings[15], strings[10]);
                }
                catch (Exception e)
                {
                    Logger.verbose(strings[15], strings[16], e);
                }
                finally
                {
                    // The finally block also runs when the code leaves the attempt block with
                    // break, so every attempt's stream and connection are closed before the status
                    // checks below.
                    if (is != null)
                    {
                        try
                        {
                            is.close();
                        }
                        catch (IOException ignored)
                        {
                        }
                    }
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                }

                // Each attempt that does not leave the block returns null once retryCount has
                // reached retryNumber; with retryNumber 3 there are four attempts in total.
                if (retryCount >= retryNumber)
                {
                    return null;
                }
                ++retryCount;
                // The wait grows linearly: with a 2000 ms timeout the pauses are 2000, 4000 and
                // 6000 ms. retryCount is widened to long, so the product does not overflow int.
                long pauseTimeout = retryCount * timeout;
                try
                {
                    Thread.sleep(pauseTimeout);
                }
                catch (InterruptedException ignored)
                {
                }
                continue;
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ignored)
                {
                }
            }
            if (conn != null)
            {
                conn.disconnect();
            }
            if (200 == code)
            {
                try
                {
                    // A declared length of zero counts as no content, and the caller receives null
                    // rather than an empty array.
                    if (contentLength == 0)
                    {
                        Logger.debug(strings[15], strings[3]);
                        return null;
                    }

                    // A short read is treated as failure: if 1024 bytes are declared and 900
                    // arrive, the result is null.
                    if (byteData.length < contentLength)
                    {
                        Logger.debug(strings[15], strings[0]);
                        return null;
                    }
                }
                catch (Exception e)
                {
                    // If the stream was null, byteData is null and reading its length throws; that
                    // exception lands here and the method returns null.
                    Logger.verbose(strings[15], strings[9], e);
                    byteData = null;
                }
                return byteData;
            }
            // 400 and 404 are logged together with the URL and end in null.
            if (400 == code)
            {
                Logger.debug(strings[15], (new StringBuilder(strings[8])).append(url).toString());
            }
            else if (404 == code)
            {
                Logger.debug(strings[15], (new StringBuilder(strings[5])).append(url).toString());
            }
            else
            {
                Logger.debug(strings[15], (new StringBuilder(strings[13])).append(code).append(strings[4]).append(url).toString());
            }
            return null;
        }
        while (true);
    }
}
