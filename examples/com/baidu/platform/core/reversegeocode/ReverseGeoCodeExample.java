package com.baidu.platform.core.reversegeocode;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.platform.domain.UrlProvider;

import org.junit.Test;

// Builds a reverse-geocoding request for a BD-09 location and one for a GCJ-02 location and prints their URLs.
// Run: mvn -q test -Dtest=ReverseGeoCodeExample
public class ReverseGeoCodeExample {
  @Test
  public void printRequestUrls() {
    try {
      SDKInitializer.setCoordType(CoordType.BD09LL);
      System.out.println("BD09LL: " + new ReverseGeoCodeRequest(
          new ReverseGeoCodeOption().location(new LatLng(39.915, 116.404))).requestUrl(new UrlProvider()));
      SDKInitializer.setCoordType(CoordType.GCJ02);
      System.out.println("GCJ02:  " + new ReverseGeoCodeRequest(
          new ReverseGeoCodeOption().location(new LatLng(39.908692, 116.397477))).requestUrl(new UrlProvider()));
    } finally {
      SDKInitializer.setCoordType(CoordType.BD09LL);
    }
  }
}
