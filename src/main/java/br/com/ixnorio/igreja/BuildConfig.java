package br.com.ixnorio.igreja;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "br.com.ixnorio.guara";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Guara";
  public static final int ID = 10;
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "2.32.2";
}
