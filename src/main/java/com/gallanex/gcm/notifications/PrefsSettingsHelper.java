/*
 * Keeps three string settings in their own private preferences file, apart from the analytics
 * helper's file, with one getter and one save method for each key. Nothing is cached in the class:
 * each call opens the file again through the given Context. A value therefore lasts across
 * instances and restarts until it is overwritten. Getters fall back to "" for any key that was
 * never saved.
 */
package com.gallanex.gcm.notifications;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsSettingsHelper {
	
	/**
	 * Shared by all six methods, so the three settings always live in the same file.
	 */
	private static final String PREF_SETTINGS_FILE_NAME      = "settings_gcm.xml";
	
	/**
	 * Keys under which the values are stored: renaming one orphans data already saved under it.
	 */
	private static final String PREF_SETTINGS_SERVER    = "voicechanger.gcm.notifications.server";
	private static final String PREF_SETTINGS_BRANCH    = "voicechanger.gcm.notifications.branch";	
	private static final String PREF_SETTINGS_LANGUAGE    = "voicechanger.gcm.notifications.language";
	
	public static String getPrefSettingsServer(Context context){
		String result = "";
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		// Returns "" when nothing has been saved for this key.
		if(settings != null) result = settings.getString(PREF_SETTINGS_SERVER, "");
		return result;
	}
	
	/**
	 * A null value removes the key through the editor, so the getter returns "" afterwards.
	 */
	public static void savePrefSettingsServer(String value, Context context){
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_SETTINGS_SERVER, value);
		// commit writes to storage on the calling thread before it returns.
		editor.commit(); 
	}
	
	public static String getPrefSettingsBranch(Context context){
		String result = "";
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		if(settings != null) result = settings.getString(PREF_SETTINGS_BRANCH, "");
		return result;
	}
	
	public static void savePrefSettingsBranch(String value, Context context){
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_SETTINGS_BRANCH, value);
		editor.commit(); 
	}
	
	public static String getPrefSettingsLanguage(Context context){
		String result = "";
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		if(settings != null) result = settings.getString(PREF_SETTINGS_LANGUAGE, "");
		return result;
	}
	
	public static void savePrefSettingsLanguage(String value, Context context){
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_SETTINGS_LANGUAGE, value);
		editor.commit(); 
	}

}
