package com.velrivik.beautyapparatus_android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.roboup.sc";
  public static final String BUILD_TYPE = "release";
  public static final String gitCommitId = "eca0ddb";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.1.1";
  public static final boolean LOG_DEBUG = false;
}
