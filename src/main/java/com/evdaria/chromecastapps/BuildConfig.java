package com.evdaria.chromecastapps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.evdaria.cheats_hints";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "CheatsHints";
    public static final int VERSION_CODE = 20;
    public static final String VERSION_NAME = "1.7.1";
}
