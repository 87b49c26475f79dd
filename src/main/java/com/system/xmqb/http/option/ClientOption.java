/*
 * In-memory CookieJar keyed by host, then by cookie name, so a newer cookie with the same name
 * replaces the older one whatever its path. Nothing is kept beyond the process.
 */
package com.system.xmqb.http.option;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 客户端选项：在内存中保持服务器下发的 Cookie(登录会话)
 */
public class ClientOption implements CookieJar {

    private final Map<String, Map<String, Cookie>> cookies = new ConcurrentHashMap<>();

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
        // The inner map for a host is created on that host's first response.
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new ConcurrentHashMap<>();
            cookies.put(url.host(), hostCookies);
        }
        for (Cookie cookie : list) {
            hostCookies.put(cookie.name(), cookie);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> list = new ArrayList<>();
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies != null) {
            for (Cookie cookie : hostCookies.values()) {
                // Expired cookies are skipped here but stay stored; matches also applies the
                // cookie's domain, path and secure rules to the URL.
                if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    list.add(cookie);
                }
            }
        }
        return list;
    }
}
