/*
 * Persists popup layout and phone-call state in a private SharedPreferences file. Positions are
 * stored per popup slot n, under a key made from a base name plus n. A missing position falls back
 * to a default layout built from the padding and the default photo width. The last phone state and
 * last incoming number are also cached in public static fields. After the first load they are read
 * from memory, and the save methods update the cache and the file together.
 */
package com.peldabex.quickanswer;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public class QuickAnswerSettingsHelper {

	/**
	 * For n = 2 the key becomes "laxt_x+2"; commit writes synchronously before returning.
	 */
	public static void saveLastX(int x, int n, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(String.format("%s+%d", PREF_SETTINGS_LAST_X, n), x);
		editor.commit();
	}

	public static int loadLastX(Context context, int n) {
		SharedPreferences settings;
		int defaultValue = 0;
		settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			defaultValue = settings.getInt(String.format("%s+%d", PREF_SETTINGS_LAST_X, n),
					getDefaultPositionX(context, n));
		}
		return defaultValue;
	}

	/**
	 * Slots run left to right, each one image width plus one padding apart. Example: padding 10,
	 * width 60, n = 2 gives 10 + 120 + 20 = 150.
	 */
	public static int getDefaultPositionX(Context context, int n) {
		return QuickAnswerPopup.getPadding(context)
				+ n * QuickAnswerPopupFactory.getContactDefaultImage(context).getWidth() + n
				* QuickAnswerPopup.getPadding(context);
	}

	public static void saveLastPhoneState(String state, Context context) {
		lastPhoneState = state;
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_SETTINGS_LAST_PHONE_STATE, state);
		editor.commit();
	}

	/**
	 * Preferences are read only while the cache is null; the default is TelephonyManager's idle
	 * state.
	 */
	public static String loadLastPhoneState(Context context) {
		if (lastPhoneState == null) {
			SharedPreferences settings;
			String defaultValue = TelephonyManager.EXTRA_STATE_IDLE;
			settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
			if (settings != null) {
				defaultValue = settings.getString(PREF_SETTINGS_LAST_PHONE_STATE, defaultValue);
				lastPhoneState = defaultValue;
				return lastPhoneState;
			} else {
				lastPhoneState = TelephonyManager.EXTRA_STATE_IDLE;
			}
		}
		return lastPhoneState;
	}

	public static void saveLastIncomingNumber(String phone, Context context) {
		lastIncomingNumber = phone;
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_SETTINGS_LAST_INCOMING_NUMBER, phone);
		editor.commit();
	}

	/**
	 * Returns an empty string when no number was ever stored.
	 */
	public static String loadLastIncomingNumber(Context context) {
		if (lastIncomingNumber == null) {
			SharedPreferences settings;
			String defaultValue = "";
			settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
			if (settings != null) {
				defaultValue = settings.getString(PREF_SETTINGS_LAST_INCOMING_NUMBER, defaultValue);
				lastIncomingNumber = defaultValue;
				return lastIncomingNumber;
			} else {
				lastIncomingNumber = "";
			}
		}
		return lastIncomingNumber;
	}

	public static void saveLastY(int y, int n, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(String.format("%s+%d", PREF_SETTINGS_LAST_Y, n), y);
		editor.commit();
	}

	public static int loadLastY(Context context, int n) {
		SharedPreferences settings;
		int defaultValue = 0;
		settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			defaultValue = settings.getInt(String.format("%s+%d", PREF_SETTINGS_LAST_Y, n),
					getDefaultPositionY(context, n));
		}
		return defaultValue;
	}

	/**
	 * Every slot gets the same top offset regardless of n.
	 */
	public static int getDefaultPositionY(Context context, int n) {
		return QuickAnswerPopup.getPadding(context);
	}

	private static final String PREF_SETTINGS_FILE_NAME = "quicksettings.xml";
	private static final String PREF_SETTINGS_LAST_X = "laxt_x";
	private static final String PREF_SETTINGS_LAST_Y = "laxt_y";
	private static final String PREF_SETTINGS_LAST_PHONE_STATE = "last_phone_state";
	private static final String PREF_SETTINGS_LAST_INCOMING_NUMBER = "last_incomint_number";

	/**
	 * Shared in-process caches; assigning them directly skips the preferences file, and a later
	 * load returns the assigned value.
	 */
	public static String lastPhoneState = null;
	public static String lastIncomingNumber = null;
}
