// Stand-in for the VK Android SDK (com.vk.sdk.api): why a request or sign-in failed.
package com.vk.sdk.api;

public class VKError {
	public VKRequest request;
	/** HTTP status of the answer, 0 when none came. */
	public int errorCode;
	public Exception httpError;

	public VKError(VKRequest request, int errorCode, Exception httpError) {
		this.request = request;
		this.errorCode = errorCode;
		this.httpError = httpError;
	}
}
