package com.telrolia.jsyIM;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.telrolia.fpy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fupinyun";
  public static final int VERSION_CODE = 2018052801;
  public static final String VERSION_NAME = "1.12.0";
  // Fields from build type: release
  public static final String APP_BUGLY = "YOUR_BUGLY_APP_ID";
  public static final String APP_ID = "com.telrolia.fpy";
  public static final String APP_LOGIN = "logininfo_180524";
  public static final String APP_LOG = "fpy";
  public static final String FILES_AUTHORITY = "com.telrolia.fpy.fileprovider";
  public static final String APP_NAME = "\u6276\u8d2b\u4e91";
  public static final String PRODEUCT_ID = "cp2017006";
  public static final String APP_SCHEME = "telrolia.fpy";
  public static final boolean DEBUG_CHECK = false;
  public static final boolean DEBUG_USE_DEFAULT_CONTACTS = false;
  public static final String DEBUG_DEFAULT_ORGID = "";
  public static final String DEBUG_AUTO_LOGIN_USERNAME = "10000000000";
  public static final String DEBUG_CONTACTS_ORGID = "jg2018013";
  public static final String APP_PAGURL = "fpy.html";
  public static final String APP_UPDATE_URL = "http://update.example:8088/PDA/PDAUpdateWebService/AppUpDate/F_FuPinYun/update.aspx";

}
