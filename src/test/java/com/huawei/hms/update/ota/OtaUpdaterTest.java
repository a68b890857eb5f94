/*
 * Drives OtaUpdater end to end against a local UpdateServer. It covers check results for newer,
 * older, already-installed and failing servers, a verified download, cancel followed by a resume
 * through a Range request, and hash and path errors. Results are read straight after checkUpdate
 * and download return, so their callbacks must have run by then.
 */
package com.huawei.hms.update.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.huawei.hms.update.HMSVersion;
import com.huawei.hms.update.b.a.UpdateInfo;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtaUpdaterTest {
  /**
   * One above the lowest accepted version code, so the served package counts as newer.
   */
  private static final int VERSION = HMSVersion.LOWEST_VERSION_CODE + 1;

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final OtaUpdater updater = new OtaUpdater(RuntimeEnvironment.getApplication());
  private final byte[] pkg = new byte[100000];
  private final List<int[]> reports = new ArrayList<>();
  private UpdateServer server;
  private int code;
  private UpdateInfo info;

  @After
  public void stopServer() {
    server.stop();
  }

  private void check(int serverVersion) throws Exception {
    // A fixed seed gives the same package bytes on every check, which the resume and hash
    // assertions depend on.
    new Random(7).nextBytes(pkg);
    server = new UpdateServer("HwID.apk", serverVersion, pkg);
    // The sentinel -1 shows whether the callback ran at all.
    code = -1;
    updater.checkUpdate((resultCode, i) -> {
      code = resultCode;
      info = i;
    });
  }

  private int download(UpdateInfo info, File file) {
    reports.clear();
    updater.download(info, file, (status, received, total) -> reports.add(new int[] {status, received, total}));
    // The last report carries the final status, for example 0 on success.
    return reports.get(reports.size() - 1)[0];
  }

  @Test
  public void checkFindsNewerPackage() throws Exception {
    check(VERSION);
    assertEquals(0, code);
    assertEquals(VERSION, info.versionCode);
    assertEquals(UpdateServer.URL + "full/HwID.apk", info.url);
    assertEquals(pkg.length, info.size);
    assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(pkg)), info.sha256);
  }

  @Test
  public void checkWithoutNewerPackageGives103() throws Exception {
    // A server version below the minimum gives result 103 and no info.
    check(HMSVersion.LOWEST_VERSION_CODE - 1);
    assertEquals(103, code);
    assertNull(info);
    server.stop();

    PackageInfo hms = new PackageInfo();
    hms.packageName = "com.huawei.hwid";
    hms.versionCode = VERSION;
    // Once HMS at VERSION is installed, the server must offer more than VERSION: an equal version
    // gives 103, and VERSION + 1 gives 0.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hms);
    check(VERSION);
    assertEquals(103, code);
    server.stop();
    check(VERSION + 1);
    assertEquals(0, code);
  }

  @Test
  public void checkHttpErrorGives1() throws Exception {
    check(VERSION);
    // A 503 from the server turns into result 1.
    server.error = 503;
    updater.checkUpdate((resultCode, i) -> code = resultCode);
    assertEquals(1, code);
  }

  @Test
  public void downloadWritesVerifiedPackage() throws Exception {
    check(VERSION);
    // The ota folder does not exist yet, so download has to create it.
    File file = new File(tmp.getRoot(), "ota/HwID.apk");
    assertEquals(0, download(info, file));
    assertArrayEquals(pkg, Files.readAllBytes(file.toPath()));
    // Just before the final status comes a progress report with status 100, where received and
    // total both equal the package size.
    int[] progress = reports.get(reports.size() - 2);
    assertEquals(100, progress[0]);
    assertEquals(pkg.length, progress[1]);
    assertEquals(pkg.length, progress[2]);
    assertNull(server.range);
  }

  @Test
  public void cancelStopsDownloadAndNextDownloadResumes() throws Exception {
    check(VERSION);
    File file = new File(tmp.getRoot(), "HwID.apk");
    int[] stoppedAt = new int[1];
    updater.download(info, file, (status, received, total) -> {
      reports.add(new int[] {status, received, total});
      // Cancels from inside the first progress callback and records how many bytes had arrived at
      // that point.
      if (stoppedAt[0] == 0) {
        stoppedAt[0] = received;
        updater.cancel();
      }
    });
    // A cancelled download ends with status 2.
    assertEquals(2, reports.get(reports.size() - 1)[0]);
    assertEquals(0, download(info, file));
    // The second download resumes at the byte count reached before the cancel and runs to the last
    // byte.
    assertEquals("bytes=" + stoppedAt[0] + "-" + (pkg.length - 1), server.range);
    assertArrayEquals(pkg, Files.readAllBytes(file.toPath()));
  }

  @Test
  public void downloadErrors() throws Exception {
    check(VERSION);
    // The same package paired with a hash that is not its own fails verification with 203.
    UpdateInfo wrongHash = new UpdateInfo.Builder().setVersionCode(info.versionCode).setUrl(info.url).setSize(info.size).setSha256("0".repeat(64)).build();
    assertEquals(203, download(wrongHash, new File(tmp.getRoot(), "HwID.apk")));
    File notFolder = tmp.newFile("plain");
    // The parent path runs through a regular file, so the folder cannot be created and the result
    // is 201.
    assertEquals(201, download(info, new File(notFolder, "ota/HwID.apk")));
  }
}
