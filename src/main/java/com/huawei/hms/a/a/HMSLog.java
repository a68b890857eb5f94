/*
 * Logging facade that passes each call unchanged to android.util.Log at info, warning or error
 * level, with or without a Throwable.
 */
package com.huawei.hms.a.a;

import android.util.Log;

public class HMSLog {
  public static void i(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void i(String tag, String msg, Throwable e) {
    Log.i(tag, msg, e);
  }

  public static void e(String tag, String msg, Throwable e) {
    Log.e(tag, msg, e);
  }

  public static void w(String tag, String msg) {
    Log.w(tag, msg);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }
}
