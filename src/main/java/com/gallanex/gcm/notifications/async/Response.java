/*
 * Mutable result holder passed from background tasks to response listeners.
 */
package com.gallanex.gcm.notifications.async;

public class Response
{
    public boolean status = false;
    public String responseBody;
    public int responseCode;
    public String text;
    public Exception exception = null;
}
