/*
 * Checks a remote service for a newer package and downloads it to a local file, resuming partial
 * downloads and verifying the result by SHA-256. Checking takes two HTTP steps: a JSON POST
 * returns a server URL, present only when an update exists, then a GET of a file list under that
 * URL yields the version, package URL, size and hash passed to the callback. Downloading
 * preallocates the file, reads a resume record stored beside it to pick a full, ranged or no
 * request, then hashes the file. One HTTP client serves both flows and is closed after each
 * request, and results reach callers only as numeric codes through callbacks.
 */
package com.huawei.hms.update.ota;

import android.content.Context;

import com.huawei.hms.a.Checker;
import com.huawei.hms.a.FileUtil;
import com.huawei.hms.a.IOUtils;
import com.huawei.hms.a.SHA256;
import com.huawei.hms.a.a.HMSLog;
import com.huawei.hms.update.HMSVersion;
import com.huawei.hms.update.b.a.CheckCallback;
import com.huawei.hms.update.b.a.DownloadCallback;
import com.huawei.hms.update.b.a.UpdateInfo;
import com.huawei.hms.update.b.a.Updater;
import com.huawei.hms.update.c.CanceledException;
import com.huawei.hms.update.c.HttpClient;
import com.huawei.hms.update.c.UrlConnectionHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

public class OtaUpdater implements Updater {
  private static final String TAG = "OtaUpdate";

  // 检查更新回调的结果码
  private static final int SUCCESS = 0;
  private static final int ERROR_SERVICE_UNAVAILABLE = 1;
  private static final int ERROR_CANCELED = 2;
  /**
   * Reported both when the server returns no update URL and when the listed version is missing or
   * below the lowest supported version code.
   */
  private static final int ERROR_NO_UPDATE = 103;

  // 下载回调的状态码
  private static final int STATUS_OK = 0;
  private static final int STATUS_ERROR_DOWNLOAD_FAIL = 1;
  /**
   * These codes come from the download entry point (directory or canonical path failure, too
   * little space) and from hash verification.
   */
  private static final int STATUS_ERROR_CREATE_FILE_FAIL = 201;
  private static final int STATUS_ERROR_NO_SPACE = 202;
  private static final int STATUS_ERROR_VERIFY_FAIL = 203;

  private final Context context;
  /**
   * Shared by the checker and every download task and closed after each request; cancel() acts on
   * this one instance.
   */
  private final HttpClient httpClient = new UrlConnectionHttpClient();

  public OtaUpdater(Context context) {
    this.context = context;
  }

  /**
   * description 建立连接获取当前服务器推送的更新地址及更新信息
   * 只有当检查出有升级包时才会有此服务器url返回
   */
  private class UpdateChecker {
    private final CheckCallback callback;
    /**
     * Set by queryServerUrl; a null value after a 200 reply is read by checkUpdate as no update.
     */
    private String serverUrl;
    private UpdateInfo updateInfo;

    UpdateChecker(CheckCallback callback) {
      this.callback = callback;
    }

    /**
     * @return 获取更新地址的HTTP REPONSE CODE
     * @throws IOException            使用HTTP客户端进行操作时出现的异常
     * @throws CanceledException 使用HTTP客户端进行操作时的取消功能型异常
     *                                解析更新服务器响应内容时的JSON解析异常可以不进行处理
     */
    private int queryServerUrl() throws IOException, CanceledException {
      ByteArrayInputStream requestPayload = null;
      CheckRequest checkRequest = new CheckRequest(context);
      ByteArrayOutputStream responseBuf = null;
      int statusCode;
      try {
        // The body is the JSON built by CheckRequest, encoded in the platform default charset,
        // while the reply is decoded as UTF-8.
        requestPayload = new ByteArrayInputStream(
            checkRequest.toJson().toString().getBytes(Charset.defaultCharset()));
        responseBuf = new ByteArrayOutputStream();
        statusCode = httpClient.post(
            // CheckEx.action 接口网络地址
            "https://query.hicloud.com/hwid/v2/CheckEx.action",
            requestPayload, responseBuf);
        // A non-200 code is returned without parsing so the caller can report the service as
        // unavailable.
        if (statusCode != HttpURLConnection.HTTP_OK) {
          return statusCode;
        }
        CheckUpdateResult result = CheckUpdateResult.parse(
            new String(responseBuf.toByteArray(), "UTF-8"));
        serverUrl = result.getUrl();
        return statusCode;
      } finally {
        IOUtils.closeQuietly(responseBuf);
        IOUtils.closeQuietly(requestPayload);
        // The shared client is closed in every outcome before the next step issues its own
        // request.
        httpClient.close();
      }
    }

    /**
     * @return 检查更新文件列表的HTTP RESPONSE CODE
     * @throws IOException            使用HTTP客户端进行操作时出现的异常
     * @throws CanceledException 使用HTTP客户端进行操作时的取消功能型异常
     */
    private int fetchUpdateInfo() throws IOException, CanceledException {
      ByteArrayOutputStream responseBuf = null;
      try {
        responseBuf = new ByteArrayOutputStream();
        // The list lives under serverUrl, e.g. serverUrl "X/" gives "X/full/filelist.xml", and a
        // listed name "p.apk" gives the package URL "X/full/p.apk".
        int statusCode = httpClient.get(
            // filelist.xml 文件名称
            serverUrl + "full/filelist.xml", responseBuf);
        if (statusCode != HttpURLConnection.HTTP_OK) {
          return statusCode;
        }
        FileList fl = FileList.parse(new String(responseBuf.toByteArray(), "UTF-8"));
        UpdateInfo.Builder builder = new UpdateInfo.Builder();
        builder.setVersionCode(fl.getVersionCode());
        // 安装包下载地址
        builder.setUrl(serverUrl + "full/" + fl.getName());
        builder.setSize(fl.getSize());
        builder.setSha256(fl.getSha256());
        updateInfo = builder.build();
        return statusCode;
      } finally {
        IOUtils.closeQuietly(responseBuf);
        httpClient.close();
      }
    }

    /**
     * Runs the steps in order because the file list sits under the URL from the first; each
     * failure maps to one result code. IOException from either step is reported as service
     * unavailable, while CanceledException escapes to the outer checkUpdate.
     */
    void checkUpdate() throws CanceledException {
      try {
        // 根据服务返回的状态码判断请求是否成功(包含两步：获取更新地址、获取更新文件列表)
        int statusCode = queryServerUrl();
        HMSLog.i(TAG, "Check whether has a new version of HMS, HTTP code: " + statusCode);
        if (statusCode != HttpURLConnection.HTTP_OK) {
          notifyResult(ERROR_SERVICE_UNAVAILABLE, null);
        } else if (serverUrl == null) {
          notifyResult(ERROR_NO_UPDATE, null);
        } else {
          statusCode = fetchUpdateInfo();
          HMSLog.i(TAG,
              "Request the update-info of the new version of HMS, HTTP code: " + statusCode);
          if (statusCode != HttpURLConnection.HTTP_OK) {
            notifyResult(ERROR_SERVICE_UNAVAILABLE, null);
          } else if (updateInfo == null || updateInfo.versionCode < HMSVersion.LOWEST_VERSION_CODE) {
            notifyResult(ERROR_NO_UPDATE, null);
          } else {
            // 返回更新文件信息给回调
            notifyResult(SUCCESS, updateInfo);
          }
        }
      } catch (IOException e) {
        HMSLog.i(TAG, "Failed to check update HMS-app.", e);
        notifyResult(ERROR_SERVICE_UNAVAILABLE, null);
      }
    }

    /**
     * Tolerates a null callback, though the public entry point rejects one.
     */
    void notifyResult(int resultCode, UpdateInfo updateInfo) {
      if (callback != null) {
        callback.onCheckResult(resultCode, updateInfo);
      }
    }
  }

  /**
   * Reads the whole file into memory and compares its SHA-256 hex digest with the expected hash
   * ignoring case; when the read yields null the check fails.
   */
  private static boolean verifyFileHash(String hash, File file) {
    byte[] fileContent = FileUtil.readBytes(file);
    if (fileContent != null) {
      String actualHash = SHA256.digestHex(fileContent, true);
      return actualHash.equalsIgnoreCase(hash);
    }
    return false;
  }

  @Override
  public void cancel() {
    HMSLog.i(TAG, "Enter cancel.");
    // Acts only on the shared HTTP client and touches no checker or task state.
    httpClient.cancel();
  }

  @Override
  public void checkUpdate(CheckCallback callback) {
    // Runs synchronously on the calling thread; a cancellation at any point of the check is
    // reported as ERROR_CANCELED.
    Checker.checkNonNull(callback, "callback must not be null.");
    UpdateChecker checker = new UpdateChecker(callback);
    try {
      HMSLog.i(TAG, "Check update-info from server.");
      checker.checkUpdate();
    } catch (CanceledException e) {
      HMSLog.w(TAG, "Canceled to download the update file.");
      checker.notifyResult(ERROR_CANCELED, null);
    }
  }

  class DownloadTask {
    final UpdateInfo updateInfo;
    /**
     * New for each task and loaded from the ".dr" file beside the target; the output stream
     * receives the task itself, so it can reach this field and updateInfo.
     */
    final ResumeRecord resumeRecord;
    private final DownloadCallback callback;

    DownloadTask(DownloadCallback callback, UpdateInfo info) {
      this.callback = callback;
      this.updateInfo = info;
      this.resumeRecord = new ResumeRecord();
    }

    /**
     * Every report in this code passes 0 for both byte counts.
     */
    void reportProgress(int status, int bytesDownloaded, int totalBytes) {
      if (callback != null) {
        callback.onDownloadStatus(status, bytesDownloaded, totalBytes);
      }
    }

    private OutputStream openOutput(final RandomAccessFile localFile) {
      return new DownloadOutputStream(this, localFile);
    }

    /**
     * An update without a positive size or a non-empty URL fails before the file is opened.
     */
    void download(final File localFile) throws CanceledException {
      if (updateInfo.size <= 0 || updateInfo.url == null || updateInfo.url.isEmpty()) {
        reportProgress(STATUS_ERROR_DOWNLOAD_FAIL, 0, 0);
        return;
      }
      RandomAccessFile localFd = null;
      OutputStream out = null;
      try {
        // "rwd" writes file content synchronously to storage, and setLength preallocates the full
        // size, so the file length never shows how much arrived; the resume record tracks that.
        localFd = new RandomAccessFile(localFile, "rwd");
        localFd.setLength(updateInfo.size);
        out = openOutput(localFd);
        int httpCode;
        // No readable record, or one for another URL, size or hash, is reset and the whole file
        // fetched; a partial record seeks to the received offset and asks only for the rest; a
        // complete record whose file hashes correctly succeeds with no request; a complete record
        // with a bad hash restarts. E.g. size 1000 with 400 received seeks to 400 and passes 400
        // and 1000 to the ranged get.
        if (!resumeRecord.load(localFile.getPath() + ".dr") || !resumeRecord.matches(updateInfo.url, updateInfo.size, updateInfo.sha256)) {
          resumeRecord.reset(updateInfo.url, updateInfo.size, updateInfo.sha256);
          httpCode = httpClient.get(updateInfo.url, out);
        } else if (resumeRecord.getReceived() != resumeRecord.getSize()) {
          localFd.seek(resumeRecord.getReceived());
          httpCode = httpClient.get(updateInfo.url, out, resumeRecord.getReceived(), resumeRecord.getSize());
        } else if (verifyFileHash(updateInfo.sha256, localFile)) {
          // 完整性校验
          reportProgress(STATUS_OK, 0, 0);
          return;
        } else {
          resumeRecord.reset(updateInfo.url, updateInfo.size, updateInfo.sha256);
          httpCode = httpClient.get(updateInfo.url, out);
        }
        HMSLog.i(TAG, "Download the package of HMS , HTTP code: " + httpCode);
        // 206 is accepted for the resumed ranged request; either way the whole file is hashed, so
        // a corrupt earlier part still fails verification.
        if (httpCode == HttpURLConnection.HTTP_OK || httpCode == HttpURLConnection.HTTP_PARTIAL) {
          if (verifyFileHash(updateInfo.sha256, localFile)) {
            // 完整性校验
            reportProgress(STATUS_OK, 0, 0);
          } else {
            reportProgress(STATUS_ERROR_VERIFY_FAIL, 0, 0);
          }
        } else {
          // 下载失败
          reportProgress(STATUS_ERROR_DOWNLOAD_FAIL, 0, 0);
        }
      } catch (IOException e) {
        HMSLog.e(TAG, "Failed to download HMS-app.", e);
        reportProgress(STATUS_ERROR_DOWNLOAD_FAIL, 0, 0);
      } finally {
        // Client, stream and file are released in every outcome, including a cancellation
        // propagating to the caller.
        httpClient.close();
        IOUtils.closeQuietly(out);
        IOUtils.closeQuietly(localFd);
      }
    }
  }

  @Override
  public void download(UpdateInfo updateInfo, File file, DownloadCallback callback) {
    Checker.checkNonNull(updateInfo, "updateInfo must not be null.");
    Checker.checkNonNull(file, "localFile must not be null.");
    Checker.checkNonNull(callback, "callback must not be null.");
    DownloadTask task = new DownloadTask(callback, updateInfo);
    try {
      // 获取规范路径
      File realFile = file.getCanonicalFile();
      File downloadDir = realFile.getParentFile();
      if (downloadDir == null || !downloadDir.mkdirs() && !downloadDir.isDirectory()) {
        HMSLog.e(TAG, "Failed to create directory for downloading file.");
        task.reportProgress(STATUS_ERROR_CREATE_FILE_FAIL, 0, 0);
        return;
      }
      // 判断剩余空间是否足够，然后开始下载
      if (downloadDir.getUsableSpace() < (updateInfo.size * 3)) {
        HMSLog.e(TAG, "No space for downloading file.");
        task.reportProgress(STATUS_ERROR_NO_SPACE, 0, 0);
        return;
      }
      HMSLog.i(TAG, "Download the update file from server.");
      task.download(realFile);
    } catch (CanceledException e) {
      HMSLog.w(TAG, "Canceled to download the update file.");
      task.reportProgress(ERROR_CANCELED, 0, 0);
    } catch (IOException e) {
      HMSLog.e(TAG, "Failed to get canonical path.", e);
      task.reportProgress(STATUS_ERROR_CREATE_FILE_FAIL, 0, 0);
    }
  }
}
