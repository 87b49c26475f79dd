/*
 * Immutable holder of an HTTP status code, the response headers and body, with a toString that
 * joins all three with spaces.
 */
package cn.jiguang.crash;

import java.util.List;
import java.util.Map;

final class HttpResult {

    final int statusCode;
    final Map<String, List<String>> headers;
    final String body;

    HttpResult(int statusCode, Map<String, List<String>> headers, String body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public String toString() {
        return statusCode + " " + headers + " " + body;
    }
}
