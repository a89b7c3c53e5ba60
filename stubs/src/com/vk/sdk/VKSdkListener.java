// Stand-in for the VK Android SDK (com.vk.sdk): the callbacks VKSdk gives about sign-in.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public abstract class VKSdkListener {
	public abstract void onReceiveNewToken(VKAccessToken newToken);

	public abstract void onAccessDenied(VKError authorizationError);

	public abstract void onTokenExpired(VKAccessToken expiredToken);
}
