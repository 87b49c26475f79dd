/*
 * Adds a nonce, a timestamp and a signature to the request parameters. configure calls the parent
 * first, so the fixed parameters and token from ParamsCallback are already present and are covered
 * by the signature. The signed text is every URL parameter, sorted by key and joined as key=value
 * pairs with &.
 */
package com.system.xm.callback;

import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.HttpRequest;
import com.system.xmqb.http.utils.SignUtils;

import java.security.SecureRandom;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 签名
 */
public abstract class SignedCallback<T> extends ParamsCallback<T> {

    /**
     * SecureRandom supplies both the nonce's length and its characters.
     */
    private static final Random random = new SecureRandom();

    /**
     * Builds count characters, each picked uniformly from the 36 digits and lowercase letters.
     */
    private String randomString(int count) {
        String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    /**
     * Copies the parameters into a TreeMap ordered by String.compareTo, which is case-sensitive.
     * For example, "CallBackParamsKey1" sorts before "nonce" because uppercase letters compare
     * lower than lowercase ones.
     */
    private Map<String, List<String>> sortParams(ConcurrentHashMap<String, List<String>> params) {
        Comparator<String> byKey = new Comparator<String>() {
            public int compareKeys(String key1, String key2) {
                int result = key1.compareTo(key2);
                return result;
            }

            @Override
            public int compare(String o1, String o2) {
                return compareKeys(o1, o2);
            }
        };

        TreeMap<String, List<String>> sortedMap = new TreeMap<>(byKey);
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sortedMap.put((String) entry.getKey(), (List) entry.getValue());
        }
        return sortedMap;
    }

    private void sign(RequestParams params) {
        // Nonce length is 6 to 13 characters, because nextInt(8) yields 0 to 7.
        params.put("nonce", randomString(random.nextInt(8) + 6));
        // Timestamp is whole seconds since the epoch, as decimal text.
        params.put("timestamp", System.currentTimeMillis() / 1000 + "");

        StringBuilder sb = new StringBuilder();
        Map<String, List<String>> paramMap = sortParams(params.urlParamsMap);
        for (Map.Entry<String, List<String>> entry : paramMap.entrySet()) {
            String key = entry.getKey();
            List<String> value = entry.getValue();

            // The value is a List, so its toString text is appended. For standard Java lists a
            // single value looks like key=[v1].
            sb.append(key).append("=").append(value).append("&");
        }
        // Drops the trailing &. The builder is never empty here, because nonce and timestamp were
        // just added.
        sb.delete(sb.length() - 1, sb.length());

        String sign = SignUtils.sign(sb.toString());
        // sign is added after its input string is built, so it is not part of its own input.
        params.put("sign", sign);
    }

    @Override
    public void configure(HttpRequest builder) {
        super.configure(builder);

        sign(builder.getParams());
    }
}
