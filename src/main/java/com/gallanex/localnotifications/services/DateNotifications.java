/*
 * Shows a one-off local notification on a fixed set of calendar dates, at most once per date.
 * showDateNotifications checks the SIM country, reads today's date and hour, and asks isShown for
 * a per-date flag in a private SharedPreferences file. When today matches a listed date and the
 * hour is 10 or later, it records the date with setShown and then broadcasts the text through
 * Notification. getPrefName builds the key that both helpers share.
 */
package com.gallanex.localnotifications.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.gallanex.localnotifications.R;

import java.util.Calendar;
import java.util.Date;

public class DateNotifications
{
    private static final String PREF_SETTINGS_FILE_NAME = "date_notifications_settings.xml";

    public static void showDateNotifications(Context context)
    {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = "";
        if (tm != null)
            countryCode = tm.getSimCountryIso();
        // Only for Russian SIM cards, or when the telephony service is unavailable
        if ((tm != null) && !("ru".equals(countryCode.toLowerCase())))
        {
            return;
        }

        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Calendar.MONTH is zero-based, so the tests below use 0 for January, 1 for February and
        // 11 for December. The same zero-based value goes into the preference key.
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int year = cal.get(Calendar.YEAR);

        boolean needShow = false;
        String text = "";

        // Checked before the date tests, so once a date is recorded every later call that day does
        // nothing.
        if (!isShown(context, year, month, dayOfMonth))
        {
            // Every branch needs the hour to be 10 or later. A call at 09:59 on 1 January shows
            // nothing, and a later call the same day can still show it.
            if ((month == 0) && (dayOfMonth == 1) && (hour >= 10))
            {
                needShow = true;
                text = context.getString(R.string.ln_1_january);
            }
            else if ((month == 1) && (dayOfMonth == 14) && (hour >= 10))
            {
                needShow = true;
                text = context.getString(R.string.ln_14_february);
            }
            else if ((month == 1) && (dayOfMonth == 23) && (hour >= 10))
            {
                needShow = true;
                text = context.getString(R.string.ln_23_february);
            }
            else if ((month == 2) && (dayOfMonth == 8) && (hour >= 10))
            {
                needShow = true;
                text = context.getString(R.string.ln_8_march);
            }
            else if ((month == 3) && (dayOfMonth == 1) && (hour >= 10))
            {
                needShow = true;
                text = context.getString(R.string.ln_1_april);
            }
            else if ((month == 8) && (dayOfMonth == 1) && (hour >= 10))
            {
                needShow = true;
                text = context.getString(R.string.ln_1_september);
            }
            else if ((month == 11) && (dayOfMonth == 31) && (hour >= 10))
            {
                needShow = true;
                text = context.getString(R.string.ln_31_december);
            }

            // On dates that match no branch, needShow stays false and no flag is written, so
            // nothing is stored for ordinary days.
            if (needShow)
            {
                // Recorded before sending, so if the broadcast throws, the date still counts as
                // shown and is not retried.
                setShown(context, year, month, dayOfMonth);
                Notification.sendNotificationBroadcast(context, text);
            }
        }
    }

    public static boolean isShown(Context context, int year, int month, int day)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
            return ((preferences.getBoolean(getPrefName(year, month, day), false)));
        else
            return false;
    }

    public static void setShown(Context context, int year, int month, int day)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean(getPrefName(year, month, day), true);
        // commit writes synchronously, so the flag is on disk before the broadcast is sent.
        ed.commit();
    }

    public static String getPrefName(int year, int month, int day)
    {
        // For year Y, month 2 and day 8 this yields date_notification_Y_2_8; month is stored
        // zero-based as received.
        return String.format("date_notification_%d_%d_%d", year, month, day);
    }
}
