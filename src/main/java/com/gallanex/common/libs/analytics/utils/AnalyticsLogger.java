/*
 * Sends analytics events to Flurry and to GoogleAnalyticsHelper, reading the Flurry key from the
 * analytics PrefsSettingsHelper whenever a Flurry session opens. onStart and onStop open and close
 * an Activity's Flurry session. Each logEventAndPush variant wraps a single logEvent call in its
 * own start and end pair, so it can be called from a Context with no open session.
 */
package com.gallanex.common.libs.analytics.utils;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.gallanex.common.libs.analytics.PrefsSettingsHelper;
import com.gallanex.common.libs.analytics.ga.GoogleAnalyticsHelper;

import java.util.Map;

public class AnalyticsLogger {
	
	public static void onStart(Activity activity){
		FlurryAgent.onStartSession(activity, PrefsSettingsHelper.getFlurry(activity));
	}
	
	public static void onStop(Activity activity){
		FlurryAgent.onEndSession(activity);
	}
	
	public static void logEvent(String eventName, Map params, Context context){
		// A null map selects Flurry's name-only overload, while GoogleAnalyticsHelper gets the map
		// either way, null included.
		if (params == null) {
			FlurryAgent.logEvent(eventName);
			GoogleAnalyticsHelper.logEvent(eventName, params, context);
		} else {
			FlurryAgent.logEvent(eventName, params);
			GoogleAnalyticsHelper.logEvent(eventName, params, context);
		}
	}
	
	public static void logEventAndPush(String eventName, Context context){
		FlurryAgent.onStartSession(context, PrefsSettingsHelper.getFlurry(context));
		logEvent(eventName, null, context);
		FlurryAgent.onEndSession(context);
	}
	
	public static void logEventAndPush(String eventName, Map params, Context context){
		FlurryAgent.onStartSession(context, PrefsSettingsHelper.getFlurry(context));
		logEvent(eventName, params, context);
		FlurryAgent.onEndSession(context);		
	}
	
	public static void SendScreenView(Activity activity){
		GoogleAnalyticsHelper.SendScreenView(activity);		
	}
	
}
