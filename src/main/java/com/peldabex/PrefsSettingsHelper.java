/*
 * Keeps a few app settings in the private preferences file settings.xml and caches each one in a
 * static field. Each setter updates its cache first, then commits the value synchronously. Each
 * getter reads the file only while its cache is unset, so later reads come from memory and do not
 * see changes made to the file by other means. Absent keys default to 0, false or null.
 */
package com.peldabex;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsSettingsHelper {
    private static final String PREF_SETTINGS_FILE_NAME = "settings.xml";
    private static final String PREF_SETTINGS_APPS_INSTALLED = "com.peldabex.apps_installed";
    private static final String PREF_SETTINGS_UPDATE_CONTACTS_COUNTER = "com.peldabex.update_contacts_counter";
    private static final String PREF_SETTINGS_FIRST_LAUNCH_TIME = "com.peldabex.launch_time";
    private static final String PREF_SETTINGS_ACTIVATED = "com.peldabex.activated";
    private static final String PREF_SETTINGS_QUICK_ANSWER_TURNED_ON = "com.peldabex.quick_answer_turned_on";
    private static final String PREF_SETTINGS_NOTIFICATION_TURNED_ON = "com.peldabex.notification_turned_on";
    private static final String PREF_SETTINGS_IGNORE_CALL_NUMBER = "com.peldabex.ignore_call_number";

    /**
     * Null marks a cache not yet loaded; launchTime uses 0 instead, the same value as never saved.
     */
    private static Integer appsInstalled = null;
    /**
     * Because 0 is the unloaded marker, a stored value of 0 makes each loadLaunchTime call read
     * the file again.
     */
    private static Long launchTime = 0L;
    private static Integer updateContactsCounter = null;
    private static Boolean isActivated = null;
    private static Boolean isQuickAnswerTurnedOn = null;
    private static Boolean isNotificationTurnedOn = null;
    private static String ignoreCallNumber = null;

    public static void saveAppsInstalled(int value, Context context){
        appsInstalled = value;

        SharedPreferences vcPrefs = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor vcPrefsEditor = vcPrefs.edit();
        vcPrefsEditor.putInt(PREF_SETTINGS_APPS_INSTALLED, value);
        // commit writes synchronously and blocks the calling thread until the file is written.
        vcPrefsEditor.commit();
    }

    /**
     * Returns 0 when nothing is stored; after the first read the cached value is returned without
     * touching the file.
     */
    public static int loadAppsInstalled(Context context){
        if (appsInstalled == null){
            SharedPreferences vcPrefs = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, context.MODE_PRIVATE);
            // The fallback value is cached as well, so the file is not read again later.
            if (vcPrefs != null){
                appsInstalled = vcPrefs.getInt(PREF_SETTINGS_APPS_INSTALLED, 0);
            }else{
                appsInstalled = 0;
            }
        }

        return appsInstalled;
    }

    public static void saveLaunchTime(long value, Context context){
        launchTime = value;

        SharedPreferences vcPrefs = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor vcPrefsEditor = vcPrefs.edit();
        vcPrefsEditor.putLong(PREF_SETTINGS_FIRST_LAUNCH_TIME, value);
        vcPrefsEditor.commit();
    }

    public static long loadLaunchTime(Context context){
        // Both an unloaded cache and a stored zero trigger a read; after saveLaunchTime(0), for
        // example, every call goes back to the file and returns 0.
        if (launchTime == 0){
            SharedPreferences vcPrefs = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, context.MODE_PRIVATE);
            if (vcPrefs != null){
                launchTime = vcPrefs.getLong(PREF_SETTINGS_FIRST_LAUNCH_TIME, 0);
            }else{
                launchTime = 0L;
            }
        }

        return launchTime;
    }

    public static void saveUpdatesContactCounter(int value, Context context){
        updateContactsCounter = value;

        SharedPreferences vcPrefs = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor vcPrefsEditor = vcPrefs.edit();
        vcPrefsEditor.putInt(PREF_SETTINGS_UPDATE_CONTACTS_COUNTER, value);
        vcPrefsEditor.commit();
    }

    /**
     * Same lazy load as loadAppsInstalled, defaulting to 0 when the key is absent.
     */
    public static int loadUpdatesContactCounter(Context context){
        if (updateContactsCounter == null){
            SharedPreferences vcPrefs = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, context.MODE_PRIVATE);
            if (vcPrefs != null){
                updateContactsCounter = vcPrefs.getInt(PREF_SETTINGS_UPDATE_CONTACTS_COUNTER, 0);
            }else{
                updateContactsCounter = 0;
            }
        }

        return updateContactsCounter;
    }

    /**
     * True until saveLaunchTime stores a nonzero time; until then each call reads the file through
     * loadLaunchTime.
     */
    public static boolean isFirstLaunch(Context context){
        return loadLaunchTime(context) == 0;
    }

    /**
     * False when the key is absent; loaded once, then served from the cache.
     */
    public static boolean isActivated(Context context){
        if (isActivated == null){
            SharedPreferences vcPrefs = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, context.MODE_PRIVATE);
            if (vcPrefs != null){
                isActivated = vcPrefs.getBoolean(PREF_SETTINGS_ACTIVATED, false);
            }else{
                isActivated = false;
            }
        }

        return isActivated;
    }

    /**
     * The cache is set before the file is written, so isActivated returns the new value at once,
     * whatever commit returns.
     */
    public static void setActivated(boolean value, Context context){
        isActivated = value;
        SharedPreferences vcPrefs = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor vcPrefsEditor = vcPrefs.edit();
        vcPrefsEditor.putBoolean(PREF_SETTINGS_ACTIVATED, value);
        vcPrefsEditor.commit();
    }

    /**
     * Defaults to false when the key is absent; loaded once, then served from the cache.
     */
    public static boolean isQuickAnswerTurnedOn(Context context){
        if (isQuickAnswerTurnedOn == null){
            SharedPreferences vcPrefs = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, context.MODE_PRIVATE);
            if (vcPrefs != null){
                isQuickAnswerTurnedOn = vcPrefs.getBoolean(PREF_SETTINGS_QUICK_ANSWER_TURNED_ON, false);
            }else{
                isQuickAnswerTurnedOn = false;
            }
        }

        return isQuickAnswerTurnedOn;
    }

    /**
     * Updates the cache before committing, like setActivated.
     */
    public static void setQuickAnswerTurnedOn(boolean value, Context context){
        isQuickAnswerTurnedOn = value;
        SharedPreferences vcPrefs = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor vcPrefsEditor = vcPrefs.edit();
        vcPrefsEditor.putBoolean(PREF_SETTINGS_QUICK_ANSWER_TURNED_ON, value);
        vcPrefsEditor.commit();
    }

    /**
     * Defaults to false when the key is absent; loaded once, then served from the cache.
     */
    public static boolean isNotificationTurnedOn(Context context){
        if (isNotificationTurnedOn == null){
            SharedPreferences vcPrefs = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, context.MODE_PRIVATE);
            if (vcPrefs != null){
                isNotificationTurnedOn = vcPrefs.getBoolean(PREF_SETTINGS_NOTIFICATION_TURNED_ON, false);
            }else{
                isNotificationTurnedOn = false;
            }
        }

        return isNotificationTurnedOn;
    }

    public static void setNotificationTurnedOn(boolean value, Context context){
        isNotificationTurnedOn = value;
        SharedPreferences vcPrefs = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor vcPrefsEditor = vcPrefs.edit();
        vcPrefsEditor.putBoolean(PREF_SETTINGS_NOTIFICATION_TURNED_ON, value);
        vcPrefsEditor.commit();
    }

    /**
     * Null means both unloaded and not stored, so while no number is saved every call reads the
     * file again and returns null.
     */
    public static String getIgnoreCallNumber(Context context){
        if (ignoreCallNumber == null){
            SharedPreferences vcPrefs = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, context.MODE_PRIVATE);
            if (vcPrefs != null){
                ignoreCallNumber = vcPrefs.getString(PREF_SETTINGS_IGNORE_CALL_NUMBER, null);
            }else{
                ignoreCallNumber = null;
            }
        }

        return ignoreCallNumber;
    }

    /**
     * Passing null makes putString remove the key, so getIgnoreCallNumber then returns null.
     */
    public static void setIgnoreCallNumber(String value, Context context){
        ignoreCallNumber = value;
        SharedPreferences vcPrefs = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor vcPrefsEditor = vcPrefs.edit();
        vcPrefsEditor.putString(PREF_SETTINGS_IGNORE_CALL_NUMBER, value);
        vcPrefsEditor.commit();
    }
}
