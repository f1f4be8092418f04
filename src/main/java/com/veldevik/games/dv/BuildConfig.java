package com.veldevik.games.dv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veldevik.games.dv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleAdultLiveAab";
  public static final int VERSION_CODE = 52;
  public static final String VERSION_NAME = "1.3.4";
  public static final String FLAVOR_platform = "google";
  public static final String FLAVOR_rating = "adult";
  public static final boolean USE_HIVE_REAL_ZONE = true;
  public static final boolean USE_HIVE_SDK = true;
  public static final String FLAVOR_server = "live";
  public static final String FLAVOR_asset = "aab";
}
