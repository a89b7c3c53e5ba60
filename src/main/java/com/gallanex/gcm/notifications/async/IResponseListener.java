package com.gallanex.gcm.notifications.async;

/**
 * Receives the Response of a background call on the UI thread.
 */
public interface IResponseListener
{
    void result(Response response);
}
