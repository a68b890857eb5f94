package com.huawei.hms.update.b.a;

import java.io.File;

public interface c {
  // cancels the running transfer
  void a();

  // checks the server for a newer package
  void a(a callback);

  // downloads the package into file
  void a(d info, File file, b callback);
}
