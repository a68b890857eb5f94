/*
 * Reads a whole file into memory in 8 KB chunks and reports any open or read failure as null
 * instead of an exception.
 */
package com.huawei.hms.a;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
  // the whole content of the file, null when it cannot be read
  public static byte[] readBytes(File file) {
    InputStream in = null;
    try {
      in = new FileInputStream(file);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int n;
      // read returns -1 only at end of file, and only the n bytes filled in each pass are kept.
      while ((n = in.read(buf)) != -1) {
        out.write(buf, 0, n);
      }
      return out.toByteArray();
    } catch (IOException e) {
      return null;
    } finally {
      // Runs on both success and failure. in is still null if the file could not be opened, and
      // closeQuietly ignores that.
      IOUtils.closeQuietly(in);
    }
  }
}
