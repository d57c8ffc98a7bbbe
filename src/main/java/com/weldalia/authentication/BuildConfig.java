package com.weldalia.authentication;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.weldalia.authentication";
  public static final String BUILD_TYPE = "release";
  public static final String APP_ID = "com.vellelia.trueidapp";
  public static final String AUTH_MODULE_BASE_URL_SDK_AUTH = "https://login.example/v4/";
  public static final String AUTH_MODULE_BASE_URL_SDK_DATA = "https://content.example/v4/";
  public static final String AUTH_MODULE_URL_AAA_SDK_DMP_CDN = "https://assets.example/";
  public static final int VERSION_CODE = 5000;
  public static final String VERSION_NAME = "5.0.0-alpha05";
}
