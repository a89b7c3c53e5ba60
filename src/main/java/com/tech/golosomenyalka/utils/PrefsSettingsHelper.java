/*
 * Stores one flag, whether the social dialog has been shown, in its own preferences file kept
 * apart from "voicechanger". The flag reads false until saveSocialDialogShown stores a value.
 */
package com.tech.golosomenyalka.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsSettingsHelper {
	
	/**
	 * Both methods pass this same name to getSharedPreferences, so they read and write one file.
	 */
	private static final String PREF_SETTINGS_FILE_NAME = "voicechanger_settings.xml";
	private static final String PREF_SETTINGS_SOCIAL_DIALOG_SHOWN = "social_dialog_shown";
	
	public static boolean getSocialDialogShown(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			return sp.getBoolean(PREF_SETTINGS_SOCIAL_DIALOG_SHOWN, false);
		}
		else 
			return false;
	}
	
	public static void saveSocialDialogShown(boolean showed,Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_SETTINGS_SOCIAL_DIALOG_SHOWN, showed);
		// commit writes synchronously, so the flag is on disk before the method returns.
		editor.commit();
	}

}
