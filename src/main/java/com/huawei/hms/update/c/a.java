package com.huawei.hms.update.c;

// thrown when a transfer was cancelled
public class a extends Exception {
  public a(String msg) {
    super(msg);
  }
}
