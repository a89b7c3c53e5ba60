package com.tech.golosomenyalka;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
	public final static boolean DEBUG = false;
	public final static String APPLICATION_ID = "com.changeyovoice.gsu";
	public final static String BUILD_TYPE = "release";
	public final static String FLAVOR = "mmiEn_ru";
	public final static String FLAVOR_abi = "mmi";
	public final static String FLAVOR_version = "en_ru";
	public final static int VERSION_CODE = 312;
	public final static String VERSION_NAME = "";
}
