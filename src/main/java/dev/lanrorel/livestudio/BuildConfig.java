package dev.lanrorel.livestudio;

public final class BuildConfig {
  public static final String APPLICATION_ID = "dev.lanrorel.livestudio";

  public static final String BUILD_TYPE = "debug";

  public static final String VERSION_NAME = "0.1.119";

  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final int VERSION_CODE = 119;
}
