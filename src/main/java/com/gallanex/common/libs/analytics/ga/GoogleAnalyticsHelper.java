/*
 * Keeps Google Analytics events and screen views in two static in-memory lists rather than sending
 * them anywhere. Each Hit is stamped with the GA key that PrefsSettingsHelper returns at the
 * moment of the call, so a key saved later through AnalyticsHelper.init does not change hits
 * already recorded.
 */
package com.gallanex.common.libs.analytics.ga;

import android.app.Activity;
import android.content.Context;

import com.gallanex.common.libs.analytics.PrefsSettingsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker: the GA service can't be had, so events and screen
 * views are kept in memory, each with the saved GA key, for tests to see.
 */
public class GoogleAnalyticsHelper {

	public static class Hit {
		public final String trackingId;
		public final String name;
		public final Map params;

		Hit(String trackingId, String name, Map params){
			this.trackingId = trackingId;
			this.name = name;
			this.params = params;
		}
	}

	/**
	 * Both lists only grow; nothing in this class clears them, so they hold every hit since the
	 * class was loaded.
	 */
	public static final List<Hit> events = new ArrayList<Hit>();
	public static final List<Hit> screenViews = new ArrayList<Hit>();

	public static void logEvent(String eventName, Map params, Context context){
		// The map is copied so that later changes the caller makes to its own map do not alter the
		// recorded hit; a null map stays null.
		Map copy = params == null ? null : new HashMap(params);
		events.add(new Hit(PrefsSettingsHelper.getGA(context), eventName, copy));
	}

	public static void SendScreenView(Activity activity){
		// The screen name is the fully qualified class name of the activity, and screen views
		// never carry params.
		screenViews.add(new Hit(PrefsSettingsHelper.getGA(activity), activity.getClass().getName(), null));
	}
}
