/*
 * Keeps three string values, each under its own key, in one private preferences file, with a
 * getter and a save method for each key. The class holds no state: each call opens the file again
 * through the given Context, so a value written by a save method is read back by the matching
 * getter on any later call. AnalyticsLogger reads the Flurry value each time it opens a session,
 * so a non-empty key reaches Flurry only after saveFlurry has run.
 */
package com.gallanex.common.libs.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the analytics keys in a preferences file of their own.
 */
public class PrefsSettingsHelper {
	
	/**
	 * Passed as the name to getSharedPreferences by every method here, so all three keys share
	 * this one file and not the file used by the gcm helper.
	 */
	private static final String PREF_SETTINGS_FILE_NAME      = "settings_analytics.xml";
	
	/**
	 * Preference keys: changing one leaves values saved under the old key unreachable through
	 * these methods.
	 */
	private static final String PREF_SETTINGS_FLURRY    = "com.gallanex.common.libs.analytics.flurry";
	private static final String PREF_SETTINGS_BUGSENSE    = "com.gallanex.common.libs.analytics.bugsense";
	private static final String PREF_SETTINGS_GA    = "com.gallanex.common.libs.analytics.ga";
	
	public static String getFlurry(Context context){
		String result = "";
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		// A key that was never saved yields the default "", so callers get an empty string rather
		// than null.
		if(settings != null) result = settings.getString(PREF_SETTINGS_FLURRY, "");
		return result;
	}
	
	public static void saveFlurry(String value, Context context){
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Passing null as value makes the editor remove the key, after which getFlurry returns "".
		editor.putString(PREF_SETTINGS_FLURRY, value);
		// commit writes to storage on the calling thread before it returns.
		editor.commit(); 
	}
	
	public static String getBugsense(Context context){
		String result = "";
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		if(settings != null) result = settings.getString(PREF_SETTINGS_BUGSENSE, "");
		return result;
	}
	
	public static void saveBugsense(String value, Context context){
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_SETTINGS_BUGSENSE, value);
		editor.commit(); 
	}
	
	public static String getGA(Context context){
		String result = "";
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		if(settings != null) result = settings.getString(PREF_SETTINGS_GA, "");
		return result;
	}
	
	public static void saveGA(String value, Context context){
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_SETTINGS_GA, value);
		editor.commit(); 
	}
	
}
