package com.norvino.app.simonmalls;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.norvino.app.simonmalls";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "notelephonytablet";
    public static final int VERSION_CODE = 78;
    public static final String VERSION_NAME = "6.2.0";
}
