package com.huawei.hms.update.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// HTTP client; each request returns the HTTP status and copies a 200/206 body into out
public interface d {
  // POST of body
  int a(String url, InputStream body, OutputStream out) throws IOException, a;

  // GET
  int a(String url, OutputStream out) throws IOException, a;

  // GET of the bytes from (inclusive) to (exclusive)
  int a(String url, OutputStream out, int from, int to) throws IOException, a;

  // closes the connection of the last request
  void a();

  // cancels the running transfer
  void b();
}
