/*
 * Closes a resource without throwing: null is skipped, and a failing close is logged as a warning
 * under the tag IOUtils.
 */
package com.huawei.hms.a;

import com.huawei.hms.a.a.HMSLog;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        HMSLog.w("IOUtils", "Failed to close: " + e.getMessage());
      }
    }
  }
}
