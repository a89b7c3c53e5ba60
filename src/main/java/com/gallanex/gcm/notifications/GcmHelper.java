/*
 * Drives GCM registration in two stages recorded in a private preferences file: the registration
 * id and a flag saying whether the backend has accepted it. registerInGcm first saves the server,
 * branch and language that RemoteService reads for every request, then starts only the step that
 * is still undone. storeRegistrationId resets the flag, so a new id is always sent to the backend
 * again. Calling registerInGcm repeatedly is how failed steps are retried, because results are
 * discarded.
 */
package com.gallanex.gcm.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallanex.gcm.notifications.async.AsyncHelper;
import com.gallanex.gcm.notifications.async.IResponseListener;
import com.gallanex.gcm.notifications.async.Response;

/**
 * Registers the device in GCM once and sends the id to the backend until it has been accepted.
 */
public class GcmHelper
{
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static final String PREF_GCM_FILE_NAME = "gcm_registration.xml";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_REGISTERED_AT_BACKEND = "registered_at_backend";

    public static void registerInGcm(Context context, String server, String branch, String language)
    {
        // These three values must be saved before the async calls below start, since the push
        // requests read the server, branch and language back from the same preferences.
        PrefsSettingsHelper.savePrefSettingsServer(server, context);
        PrefsSettingsHelper.savePrefSettingsBranch(branch, context);
        PrefsSettingsHelper.savePrefSettingsLanguage(language, context);

        // Failures are not reported; a later registerInGcm call repeats the step as long as the
        // stored id or flag still shows it undone.
        IResponseListener ignore = new IResponseListener()
        {
            @Override
            public void result(Response response)
            {
                // ignore results
            }
        };

        Context appContext = context.getApplicationContext();
        String regId = getRegistrationId(context);
        // The empty-string default of getRegistrationId means no id has ever been stored, so a GCM
        // registration is started; a stored id that the backend has not accepted is only re-sent.
        if (regId.length() == 0)
        {
            AsyncHelper.registerInGcm(appContext, ignore);
        }
        else if (!isRegisteredAtBackend(context))
        {
            AsyncHelper.registerAppId(appContext, regId, ignore);
        }
    }

    public static String getRegistrationId(Context context)
    {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void storeRegistrationId(Context context, String regId)
    {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(PROPERTY_REG_ID, regId);
        // A new id has not been sent to the backend yet.
        editor.putBoolean(PROPERTY_REGISTERED_AT_BACKEND, false);
        // commit writes synchronously before returning, so the id and the reset flag are on disk
        // together; its boolean result is ignored.
        editor.commit();
    }

    public static boolean isRegisteredAtBackend(Context context)
    {
        // A missing key counts as not registered, so a fresh install always sends its id.
        return getPreferences(context).getBoolean(PROPERTY_REGISTERED_AT_BACKEND, false);
    }

    public static void setPropertyRegisteredAtBackend(Context context, boolean value)
    {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(PROPERTY_REGISTERED_AT_BACKEND, value);
        editor.commit();
    }

    private static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREF_GCM_FILE_NAME, Context.MODE_PRIVATE);
    }
}
