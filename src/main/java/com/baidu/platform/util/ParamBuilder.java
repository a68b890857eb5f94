/*
 * Builds one query string: each add appends a pair, and toString returns the text so far, ready to
 * follow a '?'.
 */
package com.baidu.platform.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Request parameters, URL-encoded as {@code key=value&...} in insertion order. */
public class ParamBuilder {
    private final StringBuilder query = new StringBuilder();

    /**
     * The separator goes in only when something comes before it, so the first pair has no leading
     * '&'. Duplicate keys are kept as separate pairs.
     */
    public void add(String key, String value) {
        if (query.length() > 0) {
            query.append('&');
        }
        // Both sides are form-encoded in UTF-8, so add("location", "39.915,116.404") yields
        // location=39.915%2C116.404.
        query.append(URLEncoder.encode(key, StandardCharsets.UTF_8))
                .append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return query.toString();
    }
}
