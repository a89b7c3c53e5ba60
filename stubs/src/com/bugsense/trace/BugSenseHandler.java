// Stand-in for the BugSense crash reporting SDK (com.bugsense.trace.BugSenseHandler): keeps the
// API key and counts sessions in memory for tests to see instead of reporting.
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {
	public static String apiKey;
	public static int startedSessions;
	public static int closedSessions;

	public static synchronized void initAndStartSession(Context context, String key) {
		apiKey = key;
		startedSessions++;
	}

	public static synchronized void startSession(Context context) {
		startedSessions++;
	}

	public static synchronized void closeSession(Context context) {
		closedSessions++;
	}
}
