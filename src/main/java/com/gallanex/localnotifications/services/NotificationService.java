/*
 * Runs a holiday check through DateNotifications as soon as the service is started, then repeats
 * it every 30 minutes from a self-reposting Runnable on a Handler. onStartCommand clears any
 * pending run before running the check, so repeated starts never stack schedules. onDestroy
 * removes the pending run so that nothing fires after the service is gone. init only stores the
 * branch in PrefsSettingsHelper.
 */
package com.gallanex.localnotifications.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Checks for a holiday notification when started and then every CHECK_INTERVAL while it runs.
 */
public class NotificationService extends Service
{
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes; the product fits in an int before
     * widening to long.
     */
    public static final long CHECK_INTERVAL = 30 * 60 * 1000;

    /**
     * A service is created on the main thread, so this Handler and every check run on the main
     * looper.
     */
    private final Handler handler = new Handler();
    private final Runnable check = new Runnable()
    {
        @Override
        public void run()
        {
            DateNotifications.showDateNotifications(NotificationService.this);
            // Each run posts itself again, so the cycle continues until removeCallbacks is called.
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public static void init(String branch, Context context)
    {
        PrefsSettingsHelper.savePrefSettingsBranch(branch, context);
    }

    public static void startService(Context context)
    {
        context.startService(new Intent(context, NotificationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A repeated start checks at once and restarts the period.
        handler.removeCallbacks(check);
        check.run();
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart runs the check again.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
