/*
 * While the social switch is on, refreshes the current network's friends when started and then
 * every 30 minutes, showing the day's birthday notifications once the refresh ends, whether it
 * succeeded or failed. The timer uses the same self-reposting Runnable as NotificationService, and
 * onStartCommand clears the pending run before running at once. A failed refresh also sets both
 * authorisation-error flags through SocialHelper.
 */
package com.gallanex.social.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.gallanex.social.odnoklassniki.OdnoklassnikiHelper;
import com.gallanex.social.vk.VkHelper;

/**
 * While socials are on: refreshes the friends of the current network when started and then every
 * CHECK_INTERVAL, and afterwards shows the birthday notifications of the day.
 */
public class SocialNotificationService extends Service {
    public static final long CHECK_INTERVAL = 30 * 60 * 1000;

    private final Handler handler = new Handler();
    /**
     * The Runnable reposts itself even when refreshAndNotify returns early, so switching socials
     * on takes effect at the next tick without restarting the service.
     */
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            refreshAndNotify();
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public static void init(String branch, Context context) {
        PrefsSettingsHelper.savePrefSettingsBranch(branch, context);
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, SocialNotificationService.class));
    }

    private void refreshAndNotify() {
        if (!SocialHelper.isActive(this))
            return;

        // The listener may run later on the main thread, after the network sync, which is why
        // notifications are shown from its callbacks rather than right after the switch.
        IRequestListener listener = new IRequestListener() {
            @Override
            public void success() {
                // Notifications are shown after the friends table has been refreshed, so they
                // reflect the new friend list.
                SocialNotifications.showSocialNotification(SocialNotificationService.this);
            }

            @Override
            public void error() {
                // Presets offers to log in again once.
                SocialHelper.saveAuthorisationError(true, SocialNotificationService.this);
                SocialHelper.saveAuthorisationErrorFirstTime(true, SocialNotificationService.this);
                // Notifications are still shown from whatever rows the table already holds.
                SocialNotifications.showSocialNotification(SocialNotificationService.this);
            }
        };

        switch (SocialHelper.getCurrentSocial(this)) {
            case VK:
                // Restores the saved session for updateData.
                VkHelper.Initialize(this, listener);
                VkHelper.updateData(listener, this);
                break;
            case ODNOKLASSNIKI:
                OdnoklassnikiHelper.updateData(listener, this);
                break;
            // NONE lands here; no network call is made, and notifications come from the existing
            // rows.
            default:
                SocialNotifications.showSocialNotification(this);
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending run first keeps a repeated start from creating a second parallel
        // schedule.
        handler.removeCallbacks(check);
        check.run();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without this, the posted Runnable would keep firing after the service is destroyed.
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
