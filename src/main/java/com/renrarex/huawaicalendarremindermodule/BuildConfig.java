package com.renrarex.huawaicalendarremindermodule;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.renrarex.huawaicalendarremindermodule";
  public static final String BUILD_TYPE = "debug";
}
