/*
 * Round-trips a holiday text through a broadcast. sendNotificationBroadcast addresses an intent
 * straight to this receiver with the text as an extra. onReceive reads the text back and shows it,
 * passing its hash as the third argument, so identical texts always produce the same value.
 */
package com.gallanex.localnotifications.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tech.golosomenyalka.notification.NotificationHelper;

/**
 * Sends a holiday text as a broadcast and, as its receiver, shows it as a notification.
 */
public class Notification extends BroadcastReceiver
{
    public static final String ACTION_NOTIFICATION = "com.gallanex.localnotifications.NOTIFICATION";
    public static final String EXTRA_TEXT = "text";

    public static void sendNotificationBroadcast(Context context, String text)
    {
        // Naming the class makes the intent explicit, so delivery goes to this receiver directly
        // instead of through intent-filter matching on the action.
        Intent intent = new Intent(context, Notification.class);
        intent.setAction(ACTION_NOTIFICATION);
        intent.putExtra(EXTRA_TEXT, text);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String text = intent.getStringExtra(EXTRA_TEXT);
        NotificationHelper.showNotification(context, text, text.hashCode());
    }
}
