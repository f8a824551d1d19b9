package com.eldarix.stellaaccess;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.eldarix.stellaaccess";
    public final static String BUILD_TYPE = "signed";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 445;
    public final static String VERSION_NAME = "4.4.5";
}
