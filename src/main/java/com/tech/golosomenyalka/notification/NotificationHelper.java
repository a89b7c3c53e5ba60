/*
 * Posts a status-bar notification whose custom layout shows the given message and the app icon,
 * opens LogoActivity when tapped and dismisses itself on tap. Posting again with the same
 * notificationId replaces the earlier notification instead of adding a second one.
 */
package com.tech.golosomenyalka.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.LogoActivity;

public class NotificationHelper {
    public static void showNotification(Context context, String msg, int notificationId) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent callIntent = new Intent(context, LogoActivity.class);
        // Request code 0 and flags 0 make every call yield an equivalent PendingIntent for the
        // same LogoActivity intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                callIntent, 0);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
        remoteViews.setTextViewText(R.id.notification_text, msg);
        remoteViews.setImageViewResource(R.id.notification_icon, R.drawable.icon);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContent(remoteViews);

        Notification notification = builder.build();
        // The custom layout is assigned to the built notification as well as passed to setContent,
        // so contentView holds these RemoteViews when it is posted.
        notification.contentView = remoteViews;

        manager.notify(notificationId, notification);
    }
}
