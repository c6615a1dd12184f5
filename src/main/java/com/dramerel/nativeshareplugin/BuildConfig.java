package com.dramerel.nativeshareplugin;

import java.util.Date;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.dramerel.nativeshareplugin";
  public static final String BUILD_TYPE = "debug";
  public static final String PROJECT_NAME = "Native Share Plugin";
  public static final Date BUILD_DATE = new Date(1724130904643L);
}
