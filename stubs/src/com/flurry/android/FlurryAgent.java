// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent): sessions and events are
// kept in memory for tests to see instead of being sent.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

	public static class Event {
		public final String name;
		/** Null when logged without parameters. */
		public final Map<String, String> params;

		Event(String name, Map<String, String> params) {
			this.name = name;
			this.params = params;
		}
	}

	/** The API key of every session started, in order. */
	public static final List<String> startedSessions = new ArrayList<String>();
	public static int endedSessions;
	public static final List<Event> events = new ArrayList<Event>();
	public static boolean logEnabled;
	public static boolean logEvents;
	public static int logLevel;

	public static synchronized void onStartSession(Context context, String apiKey) {
		startedSessions.add(apiKey);
	}

	public static synchronized void onEndSession(Context context) {
		endedSessions++;
	}

	public static synchronized void logEvent(String eventId) {
		events.add(new Event(eventId, null));
	}

	public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
		events.add(new Event(eventId, parameters == null ? null : new HashMap<String, String>(parameters)));
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}
}
