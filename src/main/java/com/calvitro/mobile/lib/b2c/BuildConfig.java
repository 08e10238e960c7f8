package com.calvitro.mobile.lib.b2c;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.calvitro.mobile.lib.b2c";
  public static final String BUILD_TYPE = "release";
  public static final String HOSTNAME = "build-host.example";
  public static final String VERSION_NAME = "";
  public static final int VERSION_CODE = -1;
}
