/*
 * Checks the URLs ReverseGeoCodeRequest builds: a BD09LL location is sent unchanged, a GCJ02
 * location is converted, and a missing location drops the parameter.
 */
package com.baidu.platform.core.reversegeocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.platform.domain.UrlProvider;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;

public class ReverseGeoCodeRequestTest {
    private static final String ENDPOINT = "https://api.map.baidu.com/sdkproxy/lbs_androidsdk/geocoder/v2/";
    /**
     * These parameters follow location in this order, and coordtype stays bd09ll even for GCJ02
     * input.
     */
    private static final String FIXED = "coordtype=bd09ll&pois=1&output=json&from=android_map_sdk";

    /**
     * The coordinate type is static and process-wide, so each test restores BD09LL to keep its
     * setting from carrying over into the next test.
     */
    @After
    public void resetCoordType() {
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    private static String url(LatLng location) {
        return new ReverseGeoCodeRequest(new ReverseGeoCodeOption().location(location)).requestUrl(new UrlProvider());
    }

    @Test
    public void bd09llLocationIsSentAsGiven() {
        assertEquals(ENDPOINT + "?location=39.915%2C116.404&" + FIXED, url(new LatLng(39.915, 116.404)));
    }

    @Test
    public void gcj02LocationIsConvertedToBd09() {
        SDKInitializer.setCoordType(CoordType.GCJ02);
        String url = url(new LatLng(39.908692, 116.397477));

        // Tiananmen, GCJ-02 -> BD-09 (computed independently of this code)
        Matcher m = Pattern.compile("\\?location=([^%]+)%2C([^&]+)&(.*)").matcher(url);
        // The groups capture the latitude up to the encoded comma, the longitude up to the next
        // '&', and then the fixed remainder.
        assertTrue(url, m.find());
        // A tolerance of 1e-6 allows for rounding in the conversion.
        assertEquals(39.915035, Double.parseDouble(m.group(1)), 1e-6);
        assertEquals(116.403850, Double.parseDouble(m.group(2)), 1e-6);
        assertEquals(FIXED, m.group(3));
    }

    @Test
    public void noLocationNoLocationParameter() {
        assertEquals(ENDPOINT + "?" + FIXED, url(null));
    }
}
