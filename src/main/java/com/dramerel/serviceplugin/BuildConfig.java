package com.dramerel.serviceplugin;

import java.util.Date;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.dramerel.serviceplugin";
  public static final String BUILD_TYPE = "debug";
  public static final String PROJECT_NAME = "Service Plugin";
  public static final Date BUILD_DATE = new Date(1727651489492L);
}
