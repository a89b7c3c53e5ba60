// Stand-in for the VK Android SDK (com.vk.sdk.api): the parsed answer to a VKRequest.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
	public VKRequest request;
	public String responseString;
	public JSONObject json;
}
