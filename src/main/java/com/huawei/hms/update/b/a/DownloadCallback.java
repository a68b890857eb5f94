package com.huawei.hms.update.b.a;

// download callback: progress reports while bytes arrive, then the final status
public interface DownloadCallback {
  void onDownloadStatus(int status, int received, int total);
}
