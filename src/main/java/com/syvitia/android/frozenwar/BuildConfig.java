package com.syvitia.android.frozenwar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syvitia.android.frozenwar";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.11.2";
  public static final int VERSION_CODE = 128;
}
