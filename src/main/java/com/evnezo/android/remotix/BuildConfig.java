package com.evnezo.android.remotix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evnezo.android.remotix_lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "RemotixLite";
  public static final int VERSION_CODE = 827;
  public static final String VERSION_NAME = "6.2.1";
}
