package jp.jalretra.muvluva;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "jp.jalretra.muvluva";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1904140023;
    public static final String VERSION_NAME = "1.2.43";
}
