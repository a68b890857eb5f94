package com.huawei.hms.update.b.a;

// check callback: resultCode 0 with the update info, else an error code and null
public interface CheckCallback {
  void onCheckResult(int resultCode, UpdateInfo info);
}
