package com.baidu.platform.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Request parameters, URL-encoded as {@code key=value&...} in insertion order. */
public class a {
    private final StringBuilder b = new StringBuilder();

    public void a(String key, String value) {
        if (b.length() > 0) {
            b.append('&');
        }
        b.append(URLEncoder.encode(key, StandardCharsets.UTF_8))
                .append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return b.toString();
    }
}
