package com.welleza.android.epg;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.welleza.android.epg";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 460;
  public static final String VERSION_NAME = "4.6";
}
