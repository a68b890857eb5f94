/*
 * Runs one HTTP request at a time over HttpURLConnection. post and both get forms go through
 * request, which opens the connection, sends a body when there is one, and streams a 200 or 206
 * response into the caller's stream. The last connection is kept in a field until close is called.
 * cancel sets a flag that the copy loop checks between chunks.
 */
package com.huawei.hms.update.c;

import com.huawei.hms.a.IOUtils;
import com.huawei.hms.a.a.HMSLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlConnectionHttpClient implements HttpClient {
  private static final String TAG = "HttpClient";
  /**
   * Milliseconds, used for both the connect and the read timeout.
   */
  private static final int TIMEOUT = 30000;

  private HttpURLConnection connection;
  /**
   * Volatile, so a cancel made from another thread is seen by the copy loop.
   */
  private volatile boolean canceled;

  @Override
  public int post(String url, InputStream body, OutputStream out) throws IOException, CanceledException {
    return request(url, body, out, null);
  }

  @Override
  public int get(String url, OutputStream out) throws IOException, CanceledException {
    return request(url, null, out, null);
  }

  @Override
  public int get(String url, OutputStream out, int from, int to) throws IOException, CanceledException {
    // The Range end is inclusive, hence to - 1: from 40000 and to 100000 send bytes=40000-99999.
    return request(url, null, out, "bytes=" + from + "-" + (to - 1));
  }

  private int request(String url, InputStream body, OutputStream out, String range)
      throws IOException, CanceledException {
    // Cleared at the start of each request, so cancel only stops a transfer that is already under
    // way.
    canceled = false;
    HMSLog.i(TAG, (body != null ? "POST " : "GET ") + url
        + (range != null ? " Range: " + range : ""));
    connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setConnectTimeout(TIMEOUT);
    connection.setReadTimeout(TIMEOUT);
    if (range != null) {
      connection.setRequestProperty("Range", range);
    }
    if (body != null) {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      OutputStream requestOut = connection.getOutputStream();
      copy(body, requestOut);
      requestOut.close();
    }
    int code = connection.getResponseCode();
    // Any other status code is returned without reading a body, and out is left untouched.
    if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
      InputStream in = connection.getInputStream();
      try {
        copy(in, out);
      } finally {
        IOUtils.closeQuietly(in);
      }
    }
    return code;
  }

  private void copy(InputStream in, OutputStream out) throws IOException, CanceledException {
    byte[] buf = new byte[4096];
    int n;
    while ((n = in.read(buf)) != -1) {
      // Checked after a read but before the write, so the chunk read when cancel was set is thrown
      // away.
      checkCanceled();
      out.write(buf, 0, n);
    }
  }

  private void checkCanceled() throws CanceledException {
    if (canceled) {
      throw new CanceledException("HTTP transfer was canceled.");
    }
  }

  @Override
  public void close() {
    if (connection != null) {
      connection.disconnect();
      connection = null;
    }
  }

  @Override
  public void cancel() {
    canceled = true;
  }
}
