/*
 * Builds the JSON body for an update check: the fixed HMS package name, its installed version
 * code, the device model and the Android SDK level.
 */
package com.huawei.hms.update.ota;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.huawei.hms.a.a.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

// body of the check request: the HMS package on this device and its version
class CheckRequest {
  private static final String HMS_PACKAGE = "com.huawei.hwid";

  private final Context context;

  CheckRequest(Context context) {
    this.context = context;
  }

  JSONObject toJson() {
    JSONObject req = new JSONObject();
    // If a put throws JSONException, the object is still returned with the fields added up to that
    // point.
    try {
      req.put("packageName", HMS_PACKAGE);
      req.put("versionCode", installedVersion());
      req.put("model", Build.MODEL);
      req.put("sdk", Build.VERSION.SDK_INT);
    } catch (JSONException e) {
      HMSLog.e("CheckRequest", "Failed to build the check request.", e);
    }
    return req;
  }

  // 0 when HMS is not installed
  private int installedVersion() {
    try {
      // A package that is not installed yields version code 0 instead of an exception.
      return context.getPackageManager().getPackageInfo(HMS_PACKAGE, 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }
}
