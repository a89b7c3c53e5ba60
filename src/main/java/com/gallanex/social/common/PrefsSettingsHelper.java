/*
 * Persists the social module's settings as entries in one private SharedPreferences file: a branch
 * string, an active flag, two authorisation-error flags and the current SocialType. Each getter
 * and setter pair touches exactly one key. Getters fall back to an empty string, false or
 * SocialType.NONE when the key is absent. Setters write synchronously with commit.
 */
package com.gallanex.social.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsSettingsHelper
{
    private static final String PREF_SETTINGS_FILE_NAME = "settings_social.xml";
    private static final String PREF_SETTINGS_BRANCH   = "com.gallanex.social.branch";
    private static final String PREF_SETTINGS_ACTIVE   = "com.gallanex.social.active";
    private static final String PREF_SETTINGS_AUTHORISATION_ERROR   = "com.gallanex.social.authorisation_error";
    private static final String PREF_SETTINGS_AUTHORISATION_ERROR_FIRST_TIME   = "com.gallanex.social.authorisation_error_first_time";
    private static final String PREF_SETTINGS_CUR_SOCIAL_WORK   = "com.gallanex.social.cur_social_work";

    // BRANCH
    public static String getPrefSettingsBranch(Context context)
    {
        // Stays empty when no branch has been saved or the preferences object is null.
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
        // commit blocks until the write finishes, so a getter called right after reads the new
        // value.
        ed.commit();
    }

    // ACTIVE
    public static boolean isActive(Context context)
    {
        // Defaults to false, so a device that never called saveActive reads as inactive.
        boolean val = false;

        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        if (preferences != null)
            val = preferences.getBoolean(PREF_SETTINGS_ACTIVE, false);

        return val;
    }

    public static void saveActive(boolean val, Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean(PREF_SETTINGS_ACTIVE, val);
        ed.commit();
    }

    // AUTHORIZATION ERROR
    public static boolean isAuthorisationError(Context context)
    {
        boolean val = false;

        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        if (preferences != null)
            val = preferences.getBoolean(PREF_SETTINGS_AUTHORISATION_ERROR, false);

        return val;
    }

    /**
     * Writes only this flag; the first-time flag below is stored under its own key and is never
     * changed here.
     */
    public static void saveAuthorisationError(boolean val, Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean(PREF_SETTINGS_AUTHORISATION_ERROR, val);
        ed.commit();
    }

    // AUTHORIZATION ERROR FIRST TIME
    public static boolean isAuthorisationErrorFirstTime(Context context)
    {
        // Reads false until saveAuthorisationErrorFirstTime stores true; it is independent of the
        // general authorisation-error flag.
        boolean val = false;

        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        if (preferences != null)
            val = preferences.getBoolean(PREF_SETTINGS_AUTHORISATION_ERROR_FIRST_TIME, false);

        return val;
    }

    public static void saveAuthorisationErrorFirstTime(boolean val, Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean(PREF_SETTINGS_AUTHORISATION_ERROR_FIRST_TIME, val);
        ed.commit();
    }

    // CURRENT SOCIAL WORK
    public static SocialType getCurrentSocial(Context context)
    {
        SocialType val = SocialType.NONE;

        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        if (preferences != null)
        {
            // The enum is stored by its toString name, and the default is NONE's name, so an
            // absent key parses back to NONE.
            String temp = preferences.getString(PREF_SETTINGS_CUR_SOCIAL_WORK, SocialType.NONE.toString());


            try
            {
                // valueOf throws for a stored string that matches no constant name; the empty
                // catch then keeps val as NONE instead of failing.
                val = SocialType.valueOf(temp);
            }
            catch (Exception e)
            {
            }
        }

        return val;
    }

    public static void saveCurrentSocial(SocialType val, Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        // Stores val.toString(), which getCurrentSocial parses back with valueOf; a null val
        // throws a NullPointerException here before anything is written.
        ed.putString(PREF_SETTINGS_CUR_SOCIAL_WORK, val.toString());
        ed.commit();
    }
}
