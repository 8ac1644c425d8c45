package com.belrovan.xd;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}
    public static int icon = 0x7f0700ea;
    public static int push = 0x7f070103;
    public static int splash = 0x7f070114;
    public static int splash_for_android11 = 0x7f070115;
  }

  public static final class string {
    private string() {}
    public static int app_name = 0x7f0f001d;
  }

  public static final class style {
    private style() {}
    public static int DCloudActivityTheme = 0x7f1000ac;
    public static int DCloudActivityWithSPlashTheme = 0x7f1000ad;
    public static int DCloudSplashTheme = 0x7f1000ae;
    public static int DCloudTranslucentTheme = 0x7f1000b1;
  }

  public static final class xml {
    private xml() {}
    public static int file_paths = 0x7f120003;
  }
}
