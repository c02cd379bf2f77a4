package com.elvevel.vtreader.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  @Deprecated
  public static final String APPLICATION_ID = "com.elvevel.vtreader.core";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0";

  public static final String LIBRARY_PACKAGE_NAME = "com.elvevel.vtreader.core";

  public static final String BOOK_SERVER_DOMAIN = "http://127.0.0.1:";

  public static final String DIRECTORY = ".VTREADER";

  public static final Integer PORT_NUMBER = 8081;
}
