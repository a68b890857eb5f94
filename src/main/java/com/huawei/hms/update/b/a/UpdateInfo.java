/*
 * Immutable description of one update package. It is filled in field by field through the nested
 * Builder and fixed when build is called.
 */
package com.huawei.hms.update.b.a;

// update info: version code, package URL, size and SHA-256 of the package
public class UpdateInfo {
  public final int versionCode;
  public final String url;
  public final int size;
  public final String sha256;

  /**
   * Copies the builder's current values, so later setter calls on the same builder do not change
   * an UpdateInfo that was already built.
   */
  private UpdateInfo(Builder builder) {
    this.versionCode = builder.versionCode;
    this.url = builder.url;
    this.size = builder.size;
    this.sha256 = builder.sha256;
  }

  /**
   * Fields that are never set stay 0 or null. Each setter returns the builder for chaining, and
   * build may be called more than once.
   */
  public static class Builder {
    private int versionCode;
    private String url;
    private int size;
    private String sha256;

    public Builder setVersionCode(int versionCode) {
      this.versionCode = versionCode;
      return this;
    }

    public Builder setUrl(String url) {
      this.url = url;
      return this;
    }

    public Builder setSize(int size) {
      this.size = size;
      return this;
    }

    public Builder setSha256(String sha256) {
      this.sha256 = sha256;
      return this;
    }

    public UpdateInfo build() {
      return new UpdateInfo(this);
    }
  }
}
