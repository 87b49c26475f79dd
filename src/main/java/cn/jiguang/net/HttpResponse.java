/*
 * Carries only the status code of a request made by HttpUtils.httpGet.
 */
package cn.jiguang.net;

public class HttpResponse {

    private final int responseCode;

    HttpResponse(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
