/*
 * Handles a push whose only payload is a message id. It asks AsyncHelper to fetch the message text
 * from the backend, then shows the text as a notification from the listener callback. A push
 * without an id, or a failed fetch, shows nothing.
 */
package com.gallanex.gcm.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallanex.gcm.notifications.async.AsyncHelper;
import com.gallanex.gcm.notifications.async.IResponseListener;
import com.gallanex.gcm.notifications.async.Response;
import com.tech.golosomenyalka.notification.NotificationHelper;

/**
 * Receives a push that carries only a message id, fetches the message from the backend and shows
 * it as a notification.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver
{
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_MESSAGE_ID = "messageId";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
        // Other pushes reaching this receiver without the extra are dropped here, before any
        // network call.
        if (messageId == null)
            return;

        // The application context is captured because the listener runs after onReceive has
        // returned, and the receiver's own context is not meant to outlive that call.
        final Context appContext = context.getApplicationContext();
        AsyncHelper.getGcmMessage(appContext, messageId, new IResponseListener()
        {
            @Override
            public void result(Response response)
            {
                // A false status covers HTTP errors and a missing "text" field alike, so nothing
                // is shown in either case.
                if (response.status)
                {
                    // The hash of the message id is passed as the third argument, so the same
                    // message id always yields the same value, for example when a push is
                    // delivered twice.
                    NotificationHelper.showNotification(appContext, response.text, messageId.hashCode());
                }
            }
        });
    }
}
