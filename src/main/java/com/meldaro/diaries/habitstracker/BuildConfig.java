// Written by hand: the build has no Android Gradle plugin to generate it.
package com.meldaro.diaries.habitstracker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meldaro.diaries.habitstracker";
  public static final String FLAVOR = "habitstracker";
  public static final int VERSION_CODE = 84;
  public static final String VERSION_NAME = "2.2.3.1";
}
