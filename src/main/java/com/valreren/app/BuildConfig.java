package com.valreren.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.springerfachmedien.dfk2025";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "compile";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.2";
}
