/*
 * Runs an update check against a local UpdateServer that serves a random 20000-byte package named
 * HwID.apk, prints what the check reports, then downloads that package and prints its size. The
 * server is stopped in finally, so a failed check or download does not leave it running.
 */
package com.huawei.hms.update.ota;

import com.huawei.hms.update.HMSVersion;
import com.huawei.hms.update.b.a.UpdateInfo;

import java.io.File;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the update server stand-in with a package, checks for the update and downloads it.
// Run: mvn -q test -Dtest=OtaUpdateExample
@RunWith(RobolectricTestRunner.class)
public class OtaUpdateExample {
  @Test
  public void checkAndDownload() throws Exception {
    byte[] pkg = new byte[20000];
    new Random().nextBytes(pkg);
    // The version code is one above HMSVersion.LOWEST_VERSION_CODE, so the served package is newer
    // than that lowest code.
    UpdateServer server = new UpdateServer("HwID.apk", HMSVersion.LOWEST_VERSION_CODE + 1, pkg);
    try {
      OtaUpdater updater = new OtaUpdater(RuntimeEnvironment.getApplication());
      // The lambda cannot assign a local variable, so the one-element array carries the reported
      // UpdateInfo out of the callback to the download step.
      UpdateInfo[] found = new UpdateInfo[1];
      updater.checkUpdate((resultCode, info) -> {
        System.out.println("check: " + resultCode + (info == null ? ""
            : " version " + info.versionCode + ", " + info.url + ", " + info.size + " bytes, SHA-256 " + info.sha256));
        found[0] = info;
      });
      File file = new File("target/ota-example/HwID.apk");
      // The download target sits under target/ota-example, and the callback prints each status
      // with the bytes received so far against the total.
      updater.download(found[0], file, (status, received, total) ->
          System.out.println("download: status " + status + ", " + received + "/" + total));
      System.out.println(file + ": " + file.length() + " bytes");
    } finally {
      server.stop();
    }
  }
}
