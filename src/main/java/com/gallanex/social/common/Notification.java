/*
 * Carries a friend's name in a broadcast and turns it into a birthday notification.
 * sendNotificationBroadcast puts the first name, last name and nickname into an explicit intent
 * for this receiver. onReceive builds a display name from those extras, with nulls treated as
 * empty, formats it into the birthday string resource and shows the result, passing the text's
 * hash as the third argument.
 */
package com.gallanex.social.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallanex.localnotifications.R;
import com.tech.golosomenyalka.notification.NotificationHelper;

/**
 * Sends a friend's birthday as a broadcast and, as its receiver, shows it as a notification.
 */
public class Notification extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION = "com.gallanex.social.NOTIFICATION";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_LAST_NAME = "last_name";
    public static final String EXTRA_NICKNAME = "nickname";

    public static void sendNotificationBroadcast(Context context, String firstName, String lastName, String nickname) {
        Intent intent = new Intent(context, Notification.class);
        intent.setAction(ACTION_NOTIFICATION);
        intent.putExtra(EXTRA_FIRST_NAME, firstName);
        intent.putExtra(EXTRA_LAST_NAME, lastName);
        intent.putExtra(EXTRA_NICKNAME, nickname);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // First and last name are joined with a space and trimmed. For example, first "A" and a
        // null last name give "A" rather than "A ", and two nulls give "".
        String name = (nonNull(intent.getStringExtra(EXTRA_FIRST_NAME)) + " "
                + nonNull(intent.getStringExtra(EXTRA_LAST_NAME))).trim();
        // The nickname stands in when the friend has no name.
        if (name.length() == 0)
            name = nonNull(intent.getStringExtra(EXTRA_NICKNAME));
        // The name fills the format argument of the string resource, so the shown text depends on
        // the current locale.
        String text = context.getString(R.string.social_birthday_notification, name);
        // The hash is taken from the final formatted text, so the same friend on the same locale
        // always yields the same value.
        NotificationHelper.showNotification(context, text, text.hashCode());
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
