package com.yandex.varioqub;

/**
 * Build information for this library.
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.yandex.varioqub";
    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = BuildConfig.IS_DEBUG;
    public static final boolean IS_DEBUG = false;
    public static final String VERSION_NAME = "0.3.0";

}
