package com.yandex.varioqub.config;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean IS_DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.yandex.varioqub.config";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.9.0";
}
