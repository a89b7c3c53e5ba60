/*
 * Records each screen lifecycle call as the method name, a space and the activity's simple class
 * name in a shared list, and does nothing else.
 */
package com.tech.golosomenyalka.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an ad SDK (none is named by the app): records the lifecycle calls, e.g.
 * "onResume Help", in a static list so tests can see them, and shows no ads.
 */
public class AdsHelper {

	/**
	 * Static and mutable, and never cleared by this class, so entries build up for the life of the
	 * process until a caller clears the list.
	 */
	public static final List<String> calls = new ArrayList<String>();

	public static void onResume(Activity activity) {
		calls.add("onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		calls.add("onPause " + activity.getClass().getSimpleName());
	}

	public static void onDestroy(Activity activity) {
		calls.add("onDestroy " + activity.getClass().getSimpleName());
	}
}
