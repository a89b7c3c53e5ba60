/*
 * Runs Google Cloud Messaging registration and backend calls off the UI thread. Each method wraps
 * one piece of work in an AsyncTask, and the background result reaches the caller's listener in
 * onPostExecute. registerInGcm gets a registration id, stores it through GcmHelper, then starts
 * registerAppId to send it through RemoteService. registerAppId's success flag is recorded with
 * GcmHelper. getGcmMessage fetches one message by id through RemoteService.
 */
package com.gallanex.gcm.notifications.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.gallanex.gcm.notifications.GcmHelper;
import com.gallanex.gcm.notifications.data.RemoteService;

import java.io.IOException;

public class AsyncHelper
{
    /**
     * Created in the first registerInGcm task and reused by later ones.
     */
    private static GoogleCloudMessaging gcm = null;

    public static void registerInGcm(final Context context, final IResponseListener listener)
    {
        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>()
        {
            @Override
            protected Response doInBackground(Void... params)
            {
                // Starts as a failure; only a completed register call sets status true and the id
                // as the body, so an IOException yields status false with a null body.
                Response response = new Response();
                response.status = false;

                try
                {
                    if (gcm == null)
                    {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }

                    // Blocking network call, which is why it runs in doInBackground; an
                    // IOException here skips both storing the id and backend registration.
                    String regid = gcm.register(GcmHelper.SENDER_ID);
                    GcmHelper.storeRegistrationId(context, regid);

                    // Starts a separate task without waiting for it; this listener discards the
                    // result, but registerAppId still sets the backend-registered flag itself on
                    // success.
                    registerAppId(context, regid, new IResponseListener()
                    {
                        @Override
                        public void result(Response response)
                        {
                            // ignore results
                        }
                    });

                    response.responseBody = regid;
                    response.status = true;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            protected void onPostExecute(Response response)
            {
                // Called on the UI thread for failed and successful responses alike, so listener
                // must not be null.
                listener.result(response);
            }
        };

        task.execute();
    }

    public static void getGcmMessage(final Context context, final String messageId,
                                     final IResponseListener listener)
    {
        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>()
        {
            @Override
            protected Response doInBackground(Void... params)
            {
                // Whatever RemoteService returns is handed to the listener unchanged, null
                // included.
                return RemoteService.getInstance().getGcmMessage(context, messageId);
            }

            @Override
            protected void onPostExecute(Response response)
            {
                listener.result(response);
            }
        };

        task.execute();
    }

    public static void registerAppId(final Context context, final String regId,
                                     final IResponseListener listener)
    {
        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>()
        {
            @Override
            protected Response doInBackground(Void... params)
            {
                return RemoteService.getInstance().registerAppId(context, regId);
            }

            @Override
            protected void onPostExecute(Response result)
            {
                listener.result(result);

                // The listener is told first; the flag is then set only when status is true, and a
                // failure leaves any earlier flag as it was, so result must be non-null here.
                if (result.status)
                {
                    GcmHelper.setPropertyRegisteredAtBackend(context, true);
                }
            }
        };

        task.execute();
    }
}
