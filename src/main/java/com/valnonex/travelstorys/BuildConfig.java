package com.valnonex.travelstorys;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.valnonex.travelstorys";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "6.1.4";
    public static final int VERSION_CODE = 9664;
}
