package com.huawei.hms.update.ota;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for Huawei's HMS update server at https://query.hicloud.com (the CheckEx.action check service
 * and the package store behind it), which can't be reached here. The JVM maps query.hicloud.com to
 * 127.0.0.1 by its hosts file and trusts this server's certificate (keystore: system property
 * ota.keystore, made by the build), so OtaUpdater keeps its fixed address.
 * It holds one package: POST /hwid/v2/CheckEx.action takes the JSON of {@code CheckRequest.toJson()} and answers
 * status "0" with components[0].url when the package is newer than its versionCode, else status "1";
 * under that url, full/filelist.xml describes the package and full/&lt;name&gt; serves it with Range support.
 */
class UpdateServer {
  static final String URL = "https://query.hicloud.com/ota/";
  private static final char[] PASSWORD = "changeit".toCharArray();

  private final HttpsServer server;
  private final String name;
  private final int versionCode;
  private final byte[] pkg;
  private final byte[] fileList;

  // test hooks: HTTP status the check answers instead of 200 when not 0; Range header of the last package request
  volatile int error;
  volatile String range;

  UpdateServer(String name, int versionCode, byte[] pkg) throws Exception {
    this.name = name;
    this.versionCode = versionCode;
    this.pkg = pkg;
    String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(pkg));
    fileList = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n  <file>\n    <name>" + name
        + "</name>\n    <size>" + pkg.length + "</size>\n    <sha256>" + sha256 + "</sha256>\n    <versionCode>"
        + versionCode + "</versionCode>\n  </file>\n</root>\n").getBytes(StandardCharsets.UTF_8);
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(System.getProperty("ota.keystore"))) {
      keyStore.load(in, PASSWORD);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, PASSWORD);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/hwid/v2/CheckEx.action", this::check);
    server.createContext("/ota/full/", this::file);
    server.start();
  }

  void stop() {
    server.stop(0);
  }

  private void check(HttpExchange ex) throws IOException {
    if (error != 0) {
      send(ex, error, new byte[0]);
      return;
    }
    int installed;
    try {
      installed = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
          .getInt("versionCode");
    } catch (JSONException e) {
      send(ex, 400, new byte[0]);
      return;
    }
    String json = versionCode > installed
        ? "{\"status\":\"0\",\"components\":[{\"url\":\"" + URL + "\"}]}" : "{\"status\":\"1\"}";
    send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
  }

  private void file(HttpExchange ex) throws IOException {
    String file = ex.getRequestURI().getPath().substring("/ota/full/".length());
    if (file.equals("filelist.xml")) {
      send(ex, 200, fileList);
      return;
    }
    if (!file.equals(name)) {
      send(ex, 404, new byte[0]);
      return;
    }
    range = ex.getRequestHeaders().getFirst("Range");
    int from = 0;
    int to = pkg.length - 1;
    int code = 200;
    if (range != null) {
      String[] fromTo = range.substring("bytes=".length()).split("-");
      from = Integer.parseInt(fromTo[0]);
      if (fromTo.length > 1) {
        to = Math.min(Integer.parseInt(fromTo[1]), to);
      }
      ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + pkg.length);
      code = 206;
    }
    send(ex, code, Arrays.copyOfRange(pkg, from, to + 1));
  }

  private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    ex.getResponseBody().write(body);
    ex.close();
  }
}
