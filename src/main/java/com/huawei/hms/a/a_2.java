package com.huawei.hms.a;

public class a_2 {
  public static void a(Object obj, String msg) {
    if (obj == null) {
      throw new NullPointerException(msg);
    }
  }
}
