package com.huawei.hms.update.ota;

import android.content.Context;

import com.huawei.hms.update.c_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

public class OtaUpdater implements com.huawei.hms.update.b.a.c {
  private static final String TAG = "OtaUpdate";

  // 检查更新回调的结果码
  private static final int SUCCESS = 0;
  private static final int ERROR_SERVICE_UNAVAILABLE = 1;
  private static final int ERROR_CANCELED = 2;
  private static final int ERROR_NO_UPDATE = 103;

  // 下载回调的状态码
  private static final int STATUS_OK = 0;
  private static final int STATUS_ERROR_DOWNLOAD_FAIL = 1;
  private static final int STATUS_ERROR_CREATE_FILE_FAIL = 1;
  private static final int STATUS_ERROR_NO_SPACE = 202;
  private static final int STATUS_ERROR_VERIFY_FAIL = 203;

  private final Context context;
  private final com.huawei.hms.update.c.d httpClient = new com.huawei.hms.update.c.b();

  public OtaUpdater(Context context) {
    this.context = context;
  }

  /**
   * description 建立连接获取当前服务器推送的更新地址及更新信息
   * 只有当检查出有升级包时才会有此服务器url返回
   */
  private class UpdateChecker {
    private final com.huawei.hms.update.b.a.a callback;
    private String serverUrl;
    private com.huawei.hms.update.b.a.d updateInfo;

    UpdateChecker(com.huawei.hms.update.b.a.a callback) {
      this.callback = callback;
    }

    /**
     * @return 获取更新地址的HTTP REPONSE CODE
     * @throws IOException            使用HTTP客户端进行操作时出现的异常
     * @throws com.huawei.hms.update.c.a 使用HTTP客户端进行操作时的取消功能型异常
     *                                解析更新服务器响应内容时的JSON解析异常可以不进行处理
     */
    private int queryServerUrl() throws IOException, com.huawei.hms.update.c.a {
      ByteArrayInputStream requestPayload = null;
      a_2 reqXml = new a_2(context);
      ByteArrayOutputStream responseBuf = null;
      int statusCode;
      try {
        requestPayload = new ByteArrayInputStream(
            reqXml.a().toString().getBytes(Charset.defaultCharset()));
        responseBuf = new ByteArrayOutputStream();
        statusCode = httpClient.a(
            // CheckEx.action 接口网络地址
            "https://query.hicloud.com/hwid/v2/CheckEx.action",
            requestPayload, responseBuf);
        if (statusCode != HttpURLConnection.HTTP_OK) {
          return statusCode;
        }
        CheckUpdateResult result = CheckUpdateResult.parse(
            new String(responseBuf.toByteArray(), "UTF-8"));
        serverUrl = result.getUrl();
        return statusCode;
      } finally {
        com.huawei.hms.a.c.a(responseBuf);
        com.huawei.hms.a.c.a(requestPayload);
        httpClient.a();
      }
    }

    /**
     * @return 检查更新文件列表的HTTP RESPONSE CODE
     * @throws IOException            使用HTTP客户端进行操作时出现的异常
     * @throws com.huawei.hms.update.c.a 使用HTTP客户端进行操作时的取消功能型异常
     */
    private int fetchUpdateInfo() throws IOException, com.huawei.hms.update.c.a {
      ByteArrayOutputStream responseBuf = null;
      try {
        responseBuf = new ByteArrayOutputStream();
        int statusCode = httpClient.a(
            // filelist.xml 文件名称
            serverUrl + "full/filelist.xml", responseBuf);
        if (statusCode != HttpURLConnection.HTTP_OK) {
          return statusCode;
        }
        d fl = d.a(new String(responseBuf.toByteArray(), "UTF-8"));
        com.huawei.hms.update.b.a.d.a s = new com.huawei.hms.update.b.a.d.a();
        s.a(fl.d());
        // 安装包下载地址
        s.a(serverUrl + "full/" + fl.a());
        s.b(fl.b());
        s.b(fl.c());
        updateInfo = s.a();
        return statusCode;
      } finally {
        com.huawei.hms.a.c.a(responseBuf);
        httpClient.a();
      }
    }

    void checkUpdate() throws com.huawei.hms.update.c.a {
      try {
        // 根据服务返回的状态码判断请求是否成功(包含两步：获取更新地址、获取更新文件列表)
        int statusCode = queryServerUrl();
        com.huawei.hms.a.a.a.a(TAG, "Check whether has a new version of HMS, HTTP code: " + statusCode);
        if (statusCode != HttpURLConnection.HTTP_OK) {
          notifyResult(ERROR_SERVICE_UNAVAILABLE, null);
        } else if (serverUrl == null) {
          notifyResult(ERROR_NO_UPDATE, null);
        } else {
          statusCode = fetchUpdateInfo();
          com.huawei.hms.a.a.a.a(TAG,
              "Request the update-info of the new version of HMS, HTTP code: " + statusCode);
          if (statusCode != HttpURLConnection.HTTP_OK) {
            notifyResult(ERROR_SERVICE_UNAVAILABLE, null);
          } else if (updateInfo == null || updateInfo.a < c_2.a) {
            notifyResult(ERROR_NO_UPDATE, null);
          } else {
            // 返回更新文件信息给回调
            notifyResult(SUCCESS, updateInfo);
          }
        }
      } catch (IOException e) {
        com.huawei.hms.a.a.a.a(TAG, "Failed to check update HMS-app.", e);
        notifyResult(ERROR_SERVICE_UNAVAILABLE, null);
      }
    }

    void notifyResult(int resultCode, com.huawei.hms.update.b.a.d updateInfo) {
      if (callback != null) {
        callback.a(resultCode, updateInfo);
      }
    }
  }

  private static boolean verifyFileHash(String hash, File file) {
    byte[] fileContent = com.huawei.hms.a.e.a(file);
    if (fileContent != null) {
      String actualHash = com.huawei.hms.a.b.b(fileContent, true);
      return actualHash.equalsIgnoreCase(hash);
    }
    return false;
  }

  @Override
  public void a() {
    com.huawei.hms.a.a.a.a(TAG, "Enter cancel.");
    httpClient.b();
  }

  @Override
  public void a(com.huawei.hms.update.b.a.a callback) {
    com.huawei.hms.a.a_2.a(callback, "callback must not be null.");
    UpdateChecker checker = new UpdateChecker(callback);
    try {
      com.huawei.hms.a.a.a.a(TAG, "Check update-info from server.");
      checker.checkUpdate();
    } catch (com.huawei.hms.update.c.a e) {
      com.huawei.hms.a.a.a.c(TAG, "Canceled to download the update file.");
      checker.notifyResult(ERROR_CANCELED, null);
    }
  }

  class DownloadTask {
    final com.huawei.hms.update.b.a.d updateInfo;
    final c resumeRecord;
    private final com.huawei.hms.update.b.a.b callback;

    DownloadTask(com.huawei.hms.update.b.a.b callback, com.huawei.hms.update.b.a.d info) {
      this.callback = callback;
      this.updateInfo = info;
      this.resumeRecord = new c();
    }

    void reportProgress(int status, int bytesDownloaded, int totalBytes) {
      if (callback != null) {
        callback.a(status, bytesDownloaded, totalBytes);
      }
    }

    private OutputStream openOutput(final RandomAccessFile localFile) {
      return new f(this, localFile);
    }

    void download(final File localFile) throws com.huawei.hms.update.c.a {
      if (updateInfo.c <= 0 || updateInfo.b == null || updateInfo.b.isEmpty()) {
        reportProgress(STATUS_ERROR_DOWNLOAD_FAIL, 0, 0);
        return;
      }
      RandomAccessFile localFd = null;
      OutputStream out = null;
      try {
        localFd = new RandomAccessFile(localFile, "rwd");
        localFd.setLength(updateInfo.c);
        out = openOutput(localFd);
        int httpCode;
        if (!resumeRecord.a(localFile.getPath() + ".dr") || !resumeRecord.b(updateInfo.b, updateInfo.c, updateInfo.d)) {
          resumeRecord.a(updateInfo.b, updateInfo.c, updateInfo.d);
          httpCode = httpClient.a(updateInfo.b, out);
        } else if (resumeRecord.b() != resumeRecord.a()) {
          localFd.seek(resumeRecord.b());
          httpCode = httpClient.a(updateInfo.b, out, resumeRecord.b(), resumeRecord.a());
        } else if (verifyFileHash(updateInfo.d, localFile)) {
          // 完整性校验
          reportProgress(STATUS_OK, 0, 0);
          return;
        } else {
          resumeRecord.a(updateInfo.b, updateInfo.c, updateInfo.d);
          httpCode = httpClient.a(updateInfo.b, out);
        }
        com.huawei.hms.a.a.a.a(TAG, "Download the package of HMS , HTTP code: " + httpCode);
        if (httpCode == HttpURLConnection.HTTP_OK || httpCode == HttpURLConnection.HTTP_PARTIAL) {
          if (verifyFileHash(updateInfo.d, localFile)) {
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
        com.huawei.hms.a.a.a.b(TAG, "Failed to download HMS-app.", e);
        reportProgress(STATUS_ERROR_DOWNLOAD_FAIL, 0, 0);
      } finally {
        httpClient.a();
        com.huawei.hms.a.c.a(out);
        com.huawei.hms.a.c.a(localFd);
      }
    }
  }

  @Override
  public void a(com.huawei.hms.update.b.a.d updateInfo, File file, com.huawei.hms.update.b.a.b callback) {
    com.huawei.hms.a.a_2.a(updateInfo, "updateInfo must not be null.");
    com.huawei.hms.a.a_2.a(file, "localFile must not be null.");
    com.huawei.hms.a.a_2.a(callback, "callback must not be null.");
    DownloadTask task = new DownloadTask(callback, updateInfo);
    try {
      // 获取规范路径
      File realFile = file.getCanonicalFile();
      File downloadDir = realFile.getParentFile();
      if (downloadDir == null || !downloadDir.mkdirs() && !downloadDir.isDirectory()) {
        com.huawei.hms.a.a.a.d(TAG, "Failed to create directory for downloading file.");
        task.reportProgress(STATUS_ERROR_CREATE_FILE_FAIL, 0, 0);
        return;
      }
      // 判断剩余空间是否足够，然后开始下载
      if (downloadDir.getUsableSpace() < (updateInfo.c * 3)) {
        com.huawei.hms.a.a.a.d(TAG, "No space for downloading file.");
        task.reportProgress(STATUS_ERROR_NO_SPACE, 0, 0);
        return;
      }
      com.huawei.hms.a.a.a.a(TAG, "Download the update file from server.");
      task.download(realFile);
    } catch (com.huawei.hms.update.c.a e) {
      com.huawei.hms.a.a.a.c(TAG, "Canceled to download the update file.");
      task.reportProgress(ERROR_CANCELED, 0, 0);
    } catch (IOException e) {
      com.huawei.hms.a.a.a.b(TAG, "Failed to get canonical path.", e);
      task.reportProgress(STATUS_ERROR_CREATE_FILE_FAIL, 0, 0);
    }
  }
}
