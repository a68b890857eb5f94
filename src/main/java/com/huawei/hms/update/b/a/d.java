package com.huawei.hms.update.b.a;

// update info: version code, package URL, size and SHA-256 of the package
public class d {
  public final int a;
  public final String b;
  public final int c;
  public final String d;

  private d(a builder) {
    this.a = builder.a;
    this.b = builder.b;
    this.c = builder.c;
    this.d = builder.d;
  }

  public static class a {
    private int a;
    private String b;
    private int c;
    private String d;

    public a a(int versionCode) {
      this.a = versionCode;
      return this;
    }

    public a a(String url) {
      this.b = url;
      return this;
    }

    public a b(int size) {
      this.c = size;
      return this;
    }

    public a b(String sha256) {
      this.d = sha256;
      return this;
    }

    public d a() {
      return new d(this);
    }
  }
}
