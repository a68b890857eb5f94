/*
 * Supplies the fixed reverse-geocoding endpoint that a request's query string is appended to.
 */
package com.baidu.platform.domain;

public class UrlProvider {
    public String getReverseGeoCodeUrl() {
        return "https://api.map.baidu.com/sdkproxy/lbs_androidsdk/geocoder/v2/";
    }
}
