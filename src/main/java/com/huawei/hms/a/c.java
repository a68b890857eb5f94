package com.huawei.hms.a;

import java.io.Closeable;
import java.io.IOException;

public class c {
  public static void a(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        com.huawei.hms.a.a.a.c("IOUtils", "Failed to close: " + e.getMessage());
      }
    }
  }
}
