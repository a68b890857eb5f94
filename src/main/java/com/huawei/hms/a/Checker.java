/*
 * Argument guard that throws NullPointerException carrying msg when obj is null, and otherwise
 * returns.
 */
package com.huawei.hms.a;

public class Checker {
  public static void checkNonNull(Object obj, String msg) {
    if (obj == null) {
      throw new NullPointerException(msg);
    }
  }
}
