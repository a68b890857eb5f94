package com.baidu.platform.base;

import com.baidu.platform.domain.UrlProvider;
import com.baidu.platform.util.ParamBuilder;

/** Request base: parameters in {@code params}, endpoint from {@link #endpoint(UrlProvider)}. */
public abstract class SearchRequest {
    protected final ParamBuilder params = new ParamBuilder();

    public abstract String endpoint(UrlProvider urls);

    public String requestUrl(UrlProvider urls) {
        return endpoint(urls) + "?" + params;
    }
}
