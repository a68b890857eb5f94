/*
 * Pulls the package name, size, SHA-256 and version code out of a filelist XML string, matching
 * tags by name at any depth.
 */
package com.huawei.hms.update.ota;

import android.util.Xml;

import com.huawei.hms.a.a.HMSLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

// filelist.xml of an update: <file><name/><size/><sha256/><versionCode/></file>
class FileList {
  private String name;
  private int size;
  private String sha256;
  private int versionCode;

  static FileList parse(String xml) {
    FileList fl = new FileList();
    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(new StringReader(xml));
      while (parser.next() != XmlPullParser.END_DOCUMENT) {
        // Only start tags matter, because nextText below consumes each element's text and its end
        // tag.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }
        // Unknown tags are skipped, and a tag that appears again overwrites the earlier value.
        switch (parser.getName()) {
          case "name":
            fl.name = parser.nextText();
            break;
          case "size":
            // Numbers and the hash are trimmed before use, while the name is kept exactly as
            // written.
            fl.size = Integer.parseInt(parser.nextText().trim());
            break;
          case "sha256":
            fl.sha256 = parser.nextText().trim();
            break;
          case "versionCode":
            fl.versionCode = Integer.parseInt(parser.nextText().trim());
            break;
          default:
            break;
        }
      }
    } catch (XmlPullParserException | IOException | NumberFormatException e) {
      HMSLog.e("FileList", "Failed to parse filelist.xml.", e);
    }
    return fl;
  }

  String getName() {
    return name;
  }

  int getSize() {
    return size;
  }

  String getSha256() {
    return sha256;
  }

  int getVersionCode() {
    return versionCode;
  }
}
