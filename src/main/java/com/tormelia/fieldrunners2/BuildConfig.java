package com.tormelia.fieldrunners2;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.tormelia.fieldrunners2";
	public static final String BUILD_TYPE = "distribution";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 18;
	public static final String VERSION_NAME = "1.8";
	public static final int EXPANSION_VERSION = -1;
	public static final int MAIN_OBB_VERSION = 13;
}
