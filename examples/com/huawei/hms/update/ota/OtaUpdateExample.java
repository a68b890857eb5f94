package com.huawei.hms.update.ota;

import com.huawei.hms.update.b.a.d;
import com.huawei.hms.update.c_2;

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
    UpdateServer server = new UpdateServer("HwID.apk", c_2.a + 1, pkg);
    try {
      OtaUpdater updater = new OtaUpdater(RuntimeEnvironment.getApplication());
      d[] found = new d[1];
      updater.a((resultCode, info) -> {
        System.out.println("check: " + resultCode + (info == null ? ""
            : " version " + info.a + ", " + info.b + ", " + info.c + " bytes, SHA-256 " + info.d));
        found[0] = info;
      });
      File file = new File("target/ota-example/HwID.apk");
      updater.a(found[0], file, (status, received, total) ->
          System.out.println("download: status " + status + ", " + received + "/" + total));
      System.out.println(file + ": " + file.length() + " bytes");
    } finally {
      server.stop();
    }
  }
}
