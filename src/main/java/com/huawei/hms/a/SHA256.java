/*
 * Hashes bytes with SHA-256 and writes the 32-byte digest as 64 hex characters, two per byte.
 */
package com.huawei.hms.a;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256 {
  // SHA-256 of data as hex, upper-case letters when upperCase is true
  public static String digestHex(byte[] data, boolean upperCase) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
      StringBuilder hex = new StringBuilder();
      for (byte x : digest) {
        // %02x pads to two digits and prints a negative byte as its unsigned value, so -1 becomes
        // ff.
        hex.append(String.format(upperCase ? "%02X" : "%02x", x));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
