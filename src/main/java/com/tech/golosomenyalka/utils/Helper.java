/*
 * Static holder of one activity reference, overwritten by each setActivity call and null until the
 * first.
 */
package com.tech.golosomenyalka.utils;

import android.app.Activity;

/**
 * Holds the activity created last, for code that has no context of its own (HttpManager,
 * VoicechangerApplication.exitApplication).
 */
public class Helper {

	private static Activity activity;

	public static void setActivity(Activity activity) {
		Helper.activity = activity;
	}

	public static Activity getActivity() {
		return activity;
	}
}
