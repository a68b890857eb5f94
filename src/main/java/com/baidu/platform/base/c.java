package com.baidu.platform.base;

/** Request base: parameters in {@code a}, endpoint from {@link #a(com.baidu.platform.domain.c)}. */
public abstract class c {
    protected final com.baidu.platform.util.a a = new com.baidu.platform.util.a();

    public abstract String a(com.baidu.platform.domain.c domain);

    public String requestUrl(com.baidu.platform.domain.c domain) {
        return a(domain) + "?" + a;
    }
}
