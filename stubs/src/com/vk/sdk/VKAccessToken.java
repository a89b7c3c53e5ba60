// Stand-in for the VK Android SDK (com.vk.sdk): an access token that can be kept in shared
// preferences under a key of the caller's choice.
package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VKAccessToken {
	public String accessToken;
	public String userId;
	/** Lifetime in seconds; 0 never expires. */
	public int expiresIn;
	public long created = System.currentTimeMillis();

	public boolean isExpired() {
		return expiresIn > 0 && created + expiresIn * 1000L < System.currentTimeMillis();
	}

	public void saveTokenToSharedPreferences(Context context, String tokenKey) {
		try {
			JSONObject json = new JSONObject();
			json.put("access_token", accessToken);
			json.put("user_id", userId);
			json.put("expires_in", expiresIn);
			json.put("created", created);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString(tokenKey, json.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Null when nothing was saved under the key. */
	public static VKAccessToken tokenFromSharedPreferences(Context context, String tokenKey) {
		String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(tokenKey, null);
		if (saved == null)
			return null;
		try {
			JSONObject json = new JSONObject(saved);
			VKAccessToken token = new VKAccessToken();
			token.accessToken = json.getString("access_token");
			token.userId = json.optString("user_id", null);
			token.expiresIn = json.optInt("expires_in");
			token.created = json.optLong("created");
			return token;
		} catch (JSONException e) {
			return null;
		}
	}
}
