package com.baidu.platform.domain;

public class c {
    public String e() {
        return "https://api.map.baidu.com/sdkproxy/lbs_androidsdk/geocoder/v2/";
    }
}
