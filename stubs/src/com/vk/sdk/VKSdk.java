// Stand-in for the VK Android SDK (com.vk.sdk): keeps the listener and token; sign-in always
// grants a new token at once, without a login screen.
package com.vk.sdk;

import java.util.UUID;

public class VKSdk {
	private static VKSdkListener listener;
	private static VKAccessToken accessToken;
	/** The scope of the last sign-in, for tests. */
	public static String[] lastScope;

	public static void initialize(VKSdkListener sdkListener, String vkAppId, VKAccessToken token) {
		listener = sdkListener;
		accessToken = token;
	}

	public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
		lastScope = scope;
		VKAccessToken token = new VKAccessToken();
		token.accessToken = UUID.randomUUID().toString().replace("-", "");
		accessToken = token;
		listener.onReceiveNewToken(token);
	}

	/** True when a token is held and has not expired. */
	public static boolean wakeUpSession() {
		return accessToken != null && !accessToken.isExpired();
	}

	public static VKAccessToken getAccessToken() {
		return accessToken;
	}
}
