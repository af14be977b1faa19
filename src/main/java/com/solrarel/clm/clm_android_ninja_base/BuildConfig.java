package com.solrarel.clm.clm_android_ninja_base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solrarel.clm.clm_android_ninja_base";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "verticals_heavy_machinery";
  public static final int VERSION_CODE = 20066;
  public static final String VERSION_NAME = "2.0.66";
  public static final String CONFIG_HOST = "https://config.tracking.example/config-verticals-heavy-machinery-android.json";
}
