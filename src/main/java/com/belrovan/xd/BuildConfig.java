package com.belrovan.xd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);

  // Field from build type: release
  public static final String BUILD_TYPE = "release";

  // Field from build type: release
  public static final String UTSVersion = "42334537393933";

  // Field from build type: release
  public static final String OAK = "YOUR_OAK";

  // Field from default config.
  public static final String APPLICATION_ID = "com.belrovan.xd";

  // Field from default config.
  public static final int VERSION_CODE = 10100;

  // Field from default config.
  public static final String VERSION_NAME = "1.1.0";
}
