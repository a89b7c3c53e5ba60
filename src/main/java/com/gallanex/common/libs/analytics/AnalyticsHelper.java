/*
 * Writes the Flurry, BugSense and GA keys into preferences through PrefsSettingsHelper, where
 * GoogleAnalyticsHelper reads the GA key back on every recorded hit.
 */
package com.gallanex.common.libs.analytics;

import android.content.Context;

/**
 * Saves the analytics keys, from which AnalyticsLogger and BugSenseInit read them.
 */
public class AnalyticsHelper {

	public static void init(String flurry, String bugsense, String ga, Context context){
		PrefsSettingsHelper.saveFlurry(flurry, context);
		PrefsSettingsHelper.saveBugsense(bugsense, context);
		PrefsSettingsHelper.saveGA(ga, context);
	}
}
