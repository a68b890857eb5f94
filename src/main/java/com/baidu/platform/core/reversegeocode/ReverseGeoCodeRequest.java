/*
 * Builds the query parameters for a reverse geocoding search from an option's location, all inside
 * the constructor, and takes its endpoint from the given URL provider.
 */
package com.baidu.platform.core.reversegeocode;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.platform.base.SearchRequest;
import com.baidu.platform.comapi.util.CoordTrans;
import com.baidu.platform.domain.UrlProvider;

public class ReverseGeoCodeRequest extends SearchRequest {
    public ReverseGeoCodeRequest(ReverseGeoCodeOption option) {
        buildParams(option);
    }

    private void buildParams(ReverseGeoCodeOption option) {
        LatLng location = option.mLocation;
        if (location != null) {
            // Copies the point so the conversion never alters the caller's option; under a GCJ02
            // SDK coordinate type it is converted to match the bd09ll system sent as coordtype.
            location = new LatLng(location.latitude, location.longitude);
            if (SDKInitializer.getCoordType() == CoordType.GCJ02) {
                location = CoordTrans.gcjToBaidu(location);
            }

            // Latitude comes first, e.g. 39.9 and 116.4 give "39.9,116.4"; without a location this
            // parameter is omitted but the fixed ones are still added.
            params.add("location", "" + location.latitude + "," + location.longitude);
        }
        params.add("coordtype", "bd09ll");
        params.add("pois", "1");
        params.add("output", "json");
        params.add("from", "android_map_sdk");
    }

    @Override
    public String endpoint(UrlProvider urls) {
        return urls.getReverseGeoCodeUrl();
    }
}
