package com.huawei.hms.update;

public class c_2 {
  // the lowest HMS version code this SDK takes (HMS 2.5.3.300)
  public static final int a = 20503300;
}
