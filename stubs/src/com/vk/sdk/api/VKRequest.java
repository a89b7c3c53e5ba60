// Stand-in for the VK Android SDK (com.vk.sdk.api): performs the method as an HTTP GET of
// API_URL + method name with the parameters and access token, and hands the parsed JSON answer
// to the listener on the main thread.
package com.vk.sdk.api;

import android.os.AsyncTask;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class VKRequest {
	/** Where API methods are called; a test points it at its own server. */
	public static String API_URL = System.getProperty("vk.api.url", "http://127.0.0.1:8089/vk/");

	public final String methodName;
	public final VKParameters parameters;

	public VKRequest(String methodName, VKParameters parameters) {
		this.methodName = methodName;
		this.parameters = parameters == null ? new VKParameters() : parameters;
	}

	public static abstract class VKRequestListener {
		public abstract void onComplete(VKResponse response);

		public abstract void onError(VKError error);

		public abstract void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts);
	}

	private String getUrl() throws Exception {
		StringBuilder sb = new StringBuilder(API_URL).append(methodName).append('?');
		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append('&');
		}
		VKAccessToken token = VKSdk.getAccessToken();
		if (token != null)
			sb.append("access_token=").append(URLEncoder.encode(token.accessToken, "UTF-8"));
		return sb.toString();
	}

	public void executeWithListener(final VKRequestListener listener) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				int code = 0;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
					code = connection.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK)
						return new VKError(VKRequest.this, code, null);
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int read;
					while ((read = in.read(buffer)) != -1)
						out.write(buffer, 0, read);
					in.close();
					VKResponse response = new VKResponse();
					response.request = VKRequest.this;
					response.responseString = out.toString("UTF-8");
					response.json = new JSONObject(response.responseString);
					return response;
				} catch (Exception e) {
					return new VKError(VKRequest.this, code, e);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof VKResponse)
					listener.onComplete((VKResponse) result);
				else
					listener.onError((VKError) result);
			}
		}.execute();
	}
}
