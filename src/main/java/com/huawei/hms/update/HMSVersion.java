package com.huawei.hms.update;

public class HMSVersion {
  // the lowest HMS version code this SDK takes (HMS 2.5.3.300)
  public static final int LOWEST_VERSION_CODE = 20503300;
}
