/*
 * Stores and reads one branch string in a private SharedPreferences file; the reader returns an
 * empty string when nothing was saved.
 */
package com.gallanex.localnotifications.services;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsSettingsHelper
{
    private static final String PREF_SETTINGS_FILE_NAME = "settings_gcm.xml";
    private static final String PREF_SETTINGS_BRANCH   = "voicechanger.gcm.notifications.branch";

    // BRANCH
    public static String getPrefSettingsBranch(Context context)
    {
        String val = "";

        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        if (preferences != null)
            val = preferences.getString(PREF_SETTINGS_BRANCH, "");

        return val;
    }

    public static void savePrefSettingsBranch(String val, Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(PREF_SETTINGS_BRANCH, val);
        // commit writes synchronously and returns after the disk write, so a following read sees
        // the new value.
        ed.commit();
    }

}
