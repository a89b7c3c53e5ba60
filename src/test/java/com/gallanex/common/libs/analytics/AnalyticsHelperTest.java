/*
 * Robolectric test that starts the presets screen against a local backend with a Russian SIM and
 * checks what each analytics library recorded. Setup clears the static recorders of FlurryAgent,
 * GoogleAnalyticsHelper and BugSenseHandler, so the counts reflect only this run. The single test
 * then checks the saved keys, the session starts, the screen view and the first event, and finally
 * the session ends after the screen is paused and stopped.
 */
package com.gallanex.common.libs.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;
import com.gallanex.common.libs.analytics.ga.GoogleAnalyticsHelper;
import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.Presets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** A screen saves the analytics keys and reports its sessions, screen view and events to the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		// Gives the backend a service number to serve for the "ru" SIM country set on the next
		// line.
		backend.numbers.put("ru", new JSONObject().put("number", "+74951234567").put("pricePerMinute", 15).put("currency", "RUB"));
		AppTestSupport.setSimCountry("ru");
		// These recorders are static and outlive a single test, so they are reset before each run.
		FlurryAgent.startedSessions.clear();
		FlurryAgent.events.clear();
		FlurryAgent.endedSessions = 0;
		GoogleAnalyticsHelper.events.clear();
		GoogleAnalyticsHelper.screenViews.clear();
		BugSenseHandler.startedSessions = 0;
		BugSenseHandler.closedSessions = 0;
	}

	@After
	public void tearDown() {
		// Stops the backend so the next test can start its own on the same port.
		backend.stop();
	}

	@Test
	public void presetsSavesTheKeysAndReportsSessionsScreenViewAndEvents() {
		Application app = RuntimeEnvironment.getApplication();
		// setup drives create, start, postCreate, resume and visible, so everything the screen
		// logs on start has already happened by the next line.
		ActivityController<Presets> presets = Robolectric.buildActivity(Presets.class).setup();
		String flurry = app.getString(R.string.flurry_id);
		String ga = app.getString(R.string.google_analytics_id);
		assertEquals(flurry, PrefsSettingsHelper.getFlurry(app));
		assertEquals(app.getString(R.string.bugsense), PrefsSettingsHelper.getBugsense(app));
		assertEquals(ga, PrefsSettingsHelper.getGA(app));

		assertEquals(app.getString(R.string.bugsense), BugSenseHandler.apiKey);
		// Exactly two started sessions are expected from this single screen start.
		assertEquals(2, BugSenseHandler.startedSessions);
		assertTrue(FlurryAgent.startedSessions.contains(flurry));
		assertEquals(Presets.class.getName(), GoogleAnalyticsHelper.screenViews.get(0).name);
		assertEquals(ga, GoogleAnalyticsHelper.screenViews.get(0).trackingId);
		// Position 1 is preselected.
		assertEquals("log: preset played", FlurryAgent.events.get(0).name);
		assertEquals(1, FlurryAgent.events.get(0).params.size());
		assertEquals("log: preset played", GoogleAnalyticsHelper.events.get(0).name);
		assertEquals(ga, GoogleAnalyticsHelper.events.get(0).trackingId);

		// Pausing and stopping must end one session in BugSense and one in Flurry, matching the
		// one screen shown.
		presets.pause().stop();
		assertEquals(1, BugSenseHandler.closedSessions);
		assertEquals(1, FlurryAgent.endedSessions);
	}
}
