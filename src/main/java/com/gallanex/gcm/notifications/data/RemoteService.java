/*
 * Sends push-related requests to the server saved by GcmHelper.registerInGcm. Each public method
 * builds a JSON body with createRequest, which adds the request name, branch and language, then
 * adds its own field and sends it through post. post turns the HTTP answer into a Response whose
 * status is true only for code 200. Exceptions never leave the public methods; they are stored in
 * Response.exception instead.
 */
package com.gallanex.gcm.notifications.data;

import android.content.Context;

import com.gallanex.gcm.notifications.PrefsSettingsHelper;
import com.gallanex.gcm.notifications.async.Response;
import com.tech.golosomenyalka.utils.HttpManager;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Push requests to the server saved by GcmHelper.registerInGcm. Each request is a JSON object
 * posted as "json=...", like the app's own requests.
 */
public class RemoteService
{
    /**
     * The class holds no other fields, so one shared instance serves every caller and each call
     * keeps its state in a local Response.
     */
    private static final RemoteService instance = new RemoteService();

    private RemoteService()
    {
    }

    public static RemoteService getInstance()
    {
        return instance;
    }

    public Response registerAppId(Context context, String regId)
    {
        // The Response is created first so the catch block has an object to attach the exception
        // to when createRequest, put or post throws.
        Response response = new Response();
        try
        {
            JSONObject json = createRequest("gcmRegister", context);
            json.put("regId", regId);
            response = post(context, json);
        }
        catch (Exception e)
        {
            response.exception = e;
        }
        return response;
    }

    /**
     * The message text is taken from the "text" field of the answer.
     */
    public Response getGcmMessage(Context context, String messageId)
    {
        Response response = new Response();
        try
        {
            JSONObject json = createRequest("gcmMessage", context);
            json.put("messageId", messageId);
            response = post(context, json);
            if (response.status)
            {
                // optString with a null fallback returns null when the field is absent. For
                // example, a body of {"text":"Hi"} keeps status true with text "Hi", while {}
                // makes status false.
                response.text = new JSONObject(response.responseBody).optString("text", null);
                response.status = response.text != null;
            }
        }
        catch (Exception e)
        {
            // status is cleared here because the exception can come after post has already set it
            // true, for example when a 200 answer has a body that is not JSON.
            response.status = false;
            response.exception = e;
        }
        return response;
    }

    private JSONObject createRequest(String request, Context context) throws Exception
    {
        JSONObject json = new JSONObject();
        json.put("request", request);
        json.put("branch", PrefsSettingsHelper.getPrefSettingsBranch(context));
        json.put("language", PrefsSettingsHelper.getPrefSettingsLanguage(context));
        return json;
    }

    private Response post(Context context, JSONObject json) throws Exception
    {
        Response response = new Response();
        HttpResponse httpResponse = HttpManager.simplePostRequest(PrefsSettingsHelper.getPrefSettingsServer(context),
                                                                  json.toString());
        // When simplePostRequest returns null, the fresh Response is returned with none of its
        // fields set by this method.
        if (httpResponse != null)
        {
            response.responseCode = httpResponse.getStatusLine().getStatusCode();
            // The body is decoded as UTF-8 unless the entity declares its own charset.
            response.responseBody = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            // Only 200 counts as success, so 201 or 204 answers are treated as failures.
            response.status = response.responseCode == 200;
        }
        return response;
    }
}
