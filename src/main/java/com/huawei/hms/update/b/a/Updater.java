package com.huawei.hms.update.b.a;

import java.io.File;

public interface Updater {
  // cancels the running transfer
  void cancel();

  // checks the server for a newer package
  void checkUpdate(CheckCallback callback);

  // downloads the package into file
  void download(UpdateInfo info, File file, DownloadCallback callback);
}
