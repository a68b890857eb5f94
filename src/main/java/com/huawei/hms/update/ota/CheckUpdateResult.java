/*
 * Parses a check-update JSON response, keeping its status and, when status is "0", the url of the
 * first component. getUrl then returns that url with exactly one trailing slash, or null
 * otherwise. Any parse failure yields an empty result, while toString pretty-prints the raw text.
 */
package com.huawei.hms.update.ota;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CheckUpdateResult {
  private final String rawJson;
  private String status;
  private String url;

  public CheckUpdateResult(String rawJson) {
    status = "";
    url = "";
    this.rawJson = rawJson;
  }

  // 仅当status为0时，从components数组第一个元素中获取url。
  public static CheckUpdateResult parse(String rawJson) {
    CheckUpdateResult result;
    try {
      result = new CheckUpdateResult(rawJson);
      JSONObject root = new JSONObject(rawJson);
      result.status = root.getString("status");
      if (!"0".equals(result.status)) {
        return result;
      }
      JSONArray components = root.getJSONArray("components");
      if (0 < components.length()) {
        // 仅处理第一个component
        JSONObject component = components.getJSONObject(0);
        result.url = component.getString("url");
      }
    } catch (JSONException e) {
      Log.e("CheckResult", "Failed to parse json for check-update response.", e);
      // Discards any status already read, so a "0" status with a missing components array still
      // gives a null url.
      result = new CheckUpdateResult(rawJson);
    }
    return result;
  }

  // 结尾有多个斜杠时只保留一个，没有斜杠时补上一个
  private static String normalizeUrl(String url) {
    int pos = -1;
    int len = url.length();
    // Walks back over trailing slashes, leaving pos one past the first of them: "a//" ends with
    // pos 2, giving "a/", while "a" gets "/" appended.
    while (len > 0 && url.charAt(len - 1) == '/') {
      pos = len;
      --len;
    }
    return pos == -1 ? url + "/" : url.substring(0, pos);
  }

  public String getUrl() {
    if ("0".equals(status) && url != null && !url.isEmpty()) {
      return normalizeUrl(url);
    }
    return null;
  }

  @Override
  public String toString() {
    try {
      JSONObject obj = new JSONObject(rawJson);
      return obj.toString(2);
    } catch (JSONException ignored) {
      // Text that is not a JSON object is returned unchanged.
      return rawJson;
    }
  }
}
