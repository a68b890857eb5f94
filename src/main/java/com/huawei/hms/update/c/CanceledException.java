package com.huawei.hms.update.c;

// thrown when a transfer was cancelled
public class CanceledException extends Exception {
  public CanceledException(String msg) {
    super(msg);
  }
}
