package com.huawei.hms.a.a;

import android.util.Log;

public class a {
  public static void a(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void a(String tag, String msg, Throwable e) {
    Log.i(tag, msg, e);
  }

  public static void b(String tag, String msg, Throwable e) {
    Log.e(tag, msg, e);
  }

  public static void c(String tag, String msg) {
    Log.w(tag, msg);
  }

  public static void d(String tag, String msg) {
    Log.e(tag, msg);
  }
}
