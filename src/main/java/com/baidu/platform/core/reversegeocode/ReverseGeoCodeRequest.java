package com.baidu.platform.core.reversegeocode;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.platform.comapi.util.CoordTrans;

public class ReverseGeoCodeRequest extends com.baidu.platform.base.c {
    public ReverseGeoCodeRequest(ReverseGeoCodeOption option) {
        buildParams(option);
    }

    private void buildParams(ReverseGeoCodeOption option) {
        LatLng location = option.mLocation;
        if (location != null) {
            location = new LatLng(location.latitude, location.longitude);
            if (SDKInitializer.getCoordType() == CoordType.GCJ02) {
                location = CoordTrans.gcjToBaidu(location);
            }

            a.a("location", "" + location.latitude + "," + location.longitude);
        }
        a.a("coordtype", "bd09ll");
        a.a("pois", "1");
        a.a("output", "json");
        a.a("from", "android_map_sdk");
    }

    @Override
    public String a(com.baidu.platform.domain.c response) {
        return response.e();
    }
}
