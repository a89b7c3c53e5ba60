// Stand-in for the VK Android SDK (com.vk.sdk.api): the API method groups.
package com.vk.sdk.api;

public class VKApi {

	public static VKApiFriends friends() {
		return new VKApiFriends();
	}

	public static class VKApiFriends {
		public VKRequest get(VKParameters params) {
			return new VKRequest("friends.get", params);
		}
	}
}
