/*
 * Sends a notification for each friend record that FriendsSqlWorker returns for today's month and
 * day, at most once per friend per date. showSocialNotification initialises SqlHelper and, from
 * 10:00 on, loads those friends. It notifies each one not yet marked for today, then saves the
 * mark on that friend's record. isShown and setShown keep per-date flags in the same preference
 * file and key format as DateNotifications.
 */
package com.gallanex.social.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.Friends;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SocialNotifications
{
    private static final String PREF_SETTINGS_FILE_NAME = "date_notifications_settings.xml";

    public static void showSocialNotification(Context context)
    {
        // Runs before FriendsSqlWorker is created, which reads through it.
        SqlHelper.initialize(context);

        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        // Shifted to one-based, so January is 1. This month is used for both the query and the
        // shown marks, unlike the zero-based month in DateNotifications keys.
        int month = cal.get(Calendar.MONTH) + 1;
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int year = cal.get(Calendar.YEAR);

        // Before 10:00 nothing is queried, so a later call the same day still sends any
        // notifications.
        if (hour >= 10)
        {
            FriendsSqlWorker friendsSqlWorker = new FriendsSqlWorker();

            List<Friends> list = friendsSqlWorker.loadListByBDate(month, dayOfMonth);

            for (Friends friend : list)
            {
                boolean isShown = friend.wasShown(year, month, dayOfMonth);

                if (!isShown)
                {
                    Notification.sendNotificationBroadcast(context, friend.getFirst_name(), friend.getLast_name(),
                                                           friend.getNickname());

                    // Marked and saved per friend only after that friend's broadcast, so a failure
                    // partway leaves earlier friends marked and the rest for a later call.
                    friend.addShown(year, month, dayOfMonth);
                    friendsSqlWorker.saveToDB(friend);
                }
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
        ed.commit();
    }

    public static String getPrefName(int year, int month, int day)
    {
        // Builds the same key as DateNotifications.getPrefName for equal arguments, and stores it
        // in the same file.
        return String.format("date_notification_%d_%d_%d", year, month, day);
    }
}
