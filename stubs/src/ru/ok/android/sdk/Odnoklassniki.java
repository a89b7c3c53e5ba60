// Stand-in for the Odnoklassniki (OK) Android SDK: sign-in always grants a new token at once,
// without a login screen, and keeps it in shared preferences; request() performs the API method
// as an HTTP GET of API_URL + method name with the parameters and access token and returns the
// answer's text.
package ru.ok.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class Odnoklassniki {
	/** Where API methods are called; a test points it at its own server. */
	public static String API_URL = System.getProperty("ok.api.url", "http://127.0.0.1:8089/ok/");

	private static final String PREFS_NAME = "ok_sdk";
	private static final String PREF_ACCESS_TOKEN = "access_token";

	private final SharedPreferences preferences;
	private final String appKey;
	private OkTokenRequestListener tokenRequestListener;

	private Odnoklassniki(Context context, String appKey) {
		this.preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		this.appKey = appKey;
	}

	public static Odnoklassniki createInstance(Context context, String appId, String appSecret, String appKey) {
		return new Odnoklassniki(context, appKey);
	}

	public void setTokenRequestListener(OkTokenRequestListener listener) {
		tokenRequestListener = listener;
	}

	public void requestAuthorization(Context context, boolean revokeOldToken, String... permissions) {
		String token = UUID.randomUUID().toString().replace("-", "");
		preferences.edit().putString(PREF_ACCESS_TOKEN, token).commit();
		tokenRequestListener.onSuccess(token);
	}

	public boolean hasAccessToken() {
		return preferences.getString(PREF_ACCESS_TOKEN, null) != null;
	}

	/** Blocks; call it off the main thread. Throws IOException unless the answer is HTTP 200. */
	public String request(String method, Map<String, String> params, String httpMethod) throws IOException {
		StringBuilder sb = new StringBuilder(API_URL).append(method).append('?');
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
			}
		}
		sb.append("application_key=").append(URLEncoder.encode(appKey, "UTF-8"));
		sb.append("&access_token=").append(URLEncoder.encode(preferences.getString(PREF_ACCESS_TOKEN, ""), "UTF-8"));

		HttpURLConnection connection = (HttpURLConnection) new URL(sb.toString()).openConnection();
		connection.setRequestMethod(httpMethod.toUpperCase());
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + code + " for " + method);
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
		in.close();
		return out.toString("UTF-8");
	}
}
