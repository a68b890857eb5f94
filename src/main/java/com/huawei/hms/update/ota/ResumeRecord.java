package com.huawei.hms.update.ota;

import com.huawei.hms.a.FileUtil;
import com.huawei.hms.a.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Objects;

// resume record of a download, kept in "<file>.dr": package URL, size, SHA-256 and bytes received
class ResumeRecord {
  private static final Charset UTF8 = Charset.forName("UTF-8");

  private String path;
  private String url;
  private int size;
  private String sha256;
  private int received;

  // loads the record kept at path; false when there is none
  boolean load(String path) {
    this.path = path;
    byte[] data = FileUtil.readBytes(new File(path));
    if (data == null) {
      return false;
    }
    String[] lines = new String(data, UTF8).split("\n");
    try {
      url = lines[0];
      size = Integer.parseInt(lines[1]);
      sha256 = lines[2];
      received = Integer.parseInt(lines[3]);
      return true;
    } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
      return false;
    }
  }

  // whether the record is of this package
  boolean matches(String url, int size, String sha256) {
    return url.equals(this.url) && size == this.size && Objects.equals(sha256, this.sha256);
  }

  // starts the record afresh for this package
  void reset(String url, int size, String sha256) throws IOException {
    this.url = url;
    this.size = size;
    this.sha256 = sha256;
    this.received = 0;
    save();
  }

  int getSize() {
    return size;
  }

  int getReceived() {
    return received;
  }

  // count more bytes were written to the file
  void advance(int count) throws IOException {
    received += count;
    save();
  }

  private void save() throws IOException {
    OutputStream out = new FileOutputStream(path);
    try {
      out.write((url + "\n" + size + "\n" + sha256 + "\n" + received).getBytes(UTF8));
    } finally {
      IOUtils.closeQuietly(out);
    }
  }
}
