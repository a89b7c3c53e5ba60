/*
 * Kinds of popup entry: calls, received or sent texts, and a downloaded app offer.
 */
package com.peldabex.quickanswer;

public enum NotifyInfoType {
	CALL_INCOMING, SMS_INCOMING, SMS_OUTGOING, APP_INSTALLED
}
