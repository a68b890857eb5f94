package com.huawei.hms.update.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// HTTP client; each request returns the HTTP status and copies a 200/206 body into out
public interface HttpClient {
  // POST of body
  int post(String url, InputStream body, OutputStream out) throws IOException, CanceledException;

  // GET
  int get(String url, OutputStream out) throws IOException, CanceledException;

  // GET of the bytes from (inclusive) to (exclusive)
  int get(String url, OutputStream out, int from, int to) throws IOException, CanceledException;

  // closes the connection of the last request
  void close();

  // cancels the running transfer
  void cancel();
}
