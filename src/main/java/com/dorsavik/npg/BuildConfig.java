package com.dorsavik.npg;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorsavik.npg";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 184;
  public static final String VERSION_NAME = "3.9.9";
  public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
  public static final String IOS_CLIENT_ID = "YOUR_IOS_CLIENT_ID";
  public static final String SERVER_URL = "https://api.app-server.example/api/v1/user";
  public static final String DORSAVIK_DOMAIN_REFERENCE = "npg";
  public static final String NETS_MERCHANT_ID = "";
  public static final String NETS_IS_TEST_MODE = "false";
}
