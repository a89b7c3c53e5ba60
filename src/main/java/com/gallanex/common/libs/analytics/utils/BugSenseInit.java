package com.gallanex.common.libs.analytics.utils;

import android.content.Context;

import com.bugsense.trace.BugSenseHandler;
import com.gallanex.common.libs.analytics.PrefsSettingsHelper;

public class BugSenseInit {
	
	/**
	 * BugSense receives the saved preference value, not the apiKey argument.
	 */
	public static void init(Context context, String apiKey){
		BugSenseHandler.initAndStartSession(context, PrefsSettingsHelper.getBugsense(context));
	}
}
