package com.renrarex.haiwai.google.pay.module;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.renrarex.haiwai.google.pay.module";
  public static final String BUILD_TYPE = "debug";
}
