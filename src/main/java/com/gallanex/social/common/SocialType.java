/*
 * NONE makes SocialNotificationService skip the refresh entirely.
 */
package com.gallanex.social.common;

/**
 * The social network the friends were imported from. Stored by name in PrefsSettingsHelper.
 */
public enum SocialType {
    NONE, VK, ODNOKLASSNIKI
}
