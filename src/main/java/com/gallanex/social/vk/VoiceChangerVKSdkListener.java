/*
 * Adapts VK SDK authorization callbacks to a single IRequestListener. Both fields can change after
 * construction: the owner swaps the context and the listener through the setters. A listener must
 * be set before the SDK reports anything, because every callback calls it.
 */
package com.gallanex.social.vk;

import android.content.Context;

import com.gallanex.social.common.IRequestListener;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKError;

/**
 * VkHelper's SDK listener: a new token is saved under VkHelper.TOKEN_EXTRA_KEY and answered with
 * success(); denial or an expired token is answered with error().
 */
public class VoiceChangerVKSdkListener extends VKSdkListener {
    private Context context;
    private IRequestListener requestListener;

    public VoiceChangerVKSdkListener(Context context) {
        this.context = context;
    }

    /**
     * Replaces the context that a later token is saved with.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setRequestListener(IRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    @Override
    public void onReceiveNewToken(VKAccessToken newToken) {
        newToken.saveTokenToSharedPreferences(context, VkHelper.TOKEN_EXTRA_KEY);
        requestListener.success();
    }

    @Override
    public void onAccessDenied(VKError authorizationError) {
        requestListener.error();
    }

    @Override
    public void onTokenExpired(VKAccessToken expiredToken) {
        requestListener.error();
    }
}
