package com.vellelia.truelifelogin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.vellelia.truelifelogin";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4110;
  public static final String VERSION_NAME = "4.11.0";
}
