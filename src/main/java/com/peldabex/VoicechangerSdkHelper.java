/*
 * Setup entry for the host app: it records the service number, the first launch time and the
 * activated flag in PrefsSettingsHelper.
 */
package com.peldabex;

import android.content.Context;

import java.util.Date;

public class VoicechangerSdkHelper {

	/**
	 * The service number is never listed among the last calls. The first launch time is kept once,
	 * and the SDK counts as activated from then on.
	 */
	public static void init(String servicePhone, Context context) {
		PrefsSettingsHelper.setIgnoreCallNumber(servicePhone, context);
		if (PrefsSettingsHelper.isFirstLaunch(context)) {
			PrefsSettingsHelper.saveLaunchTime(new Date().getTime(), context);
		}
		PrefsSettingsHelper.setActivated(true, context);
	}
}
