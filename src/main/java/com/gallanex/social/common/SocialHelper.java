/*
 * Static facade the app uses for the social module. initialize prepares the SqlHelper singleton
 * that every friends query needs, and the getters and setters pass the current network, the active
 * switch and the two authorisation-error flags straight through to PrefsSettingsHelper.
 * SocialNotificationService reads isActive and getCurrentSocial on each run, and sets both error
 * flags when a sync fails.
 */
package com.gallanex.social.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gallanex.social.datasource.SqlHelper;

/**
 * Entry point of the social module for the app: lifecycle hooks and the saved social state.
 */
public class SocialHelper {

    public static void initialize(Context context) {
        // This must run before any FriendsSqlWorker query, since SqlHelper.getInstance throws
        // otherwise; each call replaces the existing helper instance.
        SqlHelper.initialize(context);
    }

    /**
     * The VK and OK SDKs used here sign in without an activity of their own and need no lifecycle
     * calls, so these hooks have nothing to hand on.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onPauseMainActivity(Activity activity) {
    }

    public static void onResumeMainActivity(Activity activity) {
    }

    public static SocialType getCurrentSocial(Context context) {
        // A NONE value, or any network without a branch in SocialNotificationService, means
        // friends are not refreshed and only notifications are shown.
        return PrefsSettingsHelper.getCurrentSocial(context);
    }

    public static void saveCurrentSocial(SocialType socialType, Context context) {
        PrefsSettingsHelper.saveCurrentSocial(socialType, context);
    }

    public static boolean isActive(Context context) {
        // When this is false, SocialNotificationService skips refreshing and notifying, although
        // its timer keeps running.
        return PrefsSettingsHelper.isActive(context);
    }

    public static void saveActive(boolean active, Context context) {
        PrefsSettingsHelper.saveActive(active, context);
    }

    public static boolean isAuthorisationError(Context context) {
        return PrefsSettingsHelper.isAuthorisationError(context);
    }

    public static void saveAuthorisationError(boolean error, Context context) {
        // SocialNotificationService sets this flag and the first-time flag together when a refresh
        // reports error().
        PrefsSettingsHelper.saveAuthorisationError(error, context);
    }

    public static boolean isAuthorisationErrorFirstTime(Context context) {
        return PrefsSettingsHelper.isAuthorisationErrorFirstTime(context);
    }

    public static void saveAuthorisationErrorFirstTime(boolean firstTime, Context context) {
        PrefsSettingsHelper.saveAuthorisationErrorFirstTime(firstTime, context);
    }
}
