/*
 * Drives the first start of Presets against a local BackendServer and checks what the screen does
 * with each answer. The first test follows the lookup request, the number, price and currency
 * stored from it, the agreement dialog, and the update check that only starts once the agreement
 * is accepted. The second test walks the fallbacks in order: the bundled number, then the
 * no-service dialog, the no-internet dialog, and finally the no-SIM dialog that leaves through
 * LogoActivity. A new backend is made for each test and stopped after it. The SIM country set
 * through AppTestSupport picks which case Presets meets.
 */
package com.tech.golosomenyalka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.utils.ParamsHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The first start of Presets asks the backend for the service number and shows the agreement with it. */
@RunWith(RobolectricTestRunner.class)
public class PresetsFirstStartTest {

	/**
	 * Created anew for every test, so served answers and the received-request log never carry over
	 * from one test to the next.
	 */
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
	}

	@After
	public void tearDown() {
		// Runs after every test, including a failing one, so no server outlives its test.
		backend.stop();
	}

	@Test
	public void backendNumberIsSavedAndShownAndYesStoresFirstStartAndChecksForUpdate() throws Exception {
		// The number answer served for "ru". The price 2500 and currency "RUB" are read back
		// through ParamsHelper below, which proves the answer is stored and not only displayed.
		backend.numbers.put("ru", new JSONObject().put("number", "+74957654321").put("pricePerMinute", 2500).put("currency", "RUB"));
		// Together with href, this gives the later appUpdate request an answer that the app treats
		// as newer, which brings up the update dialog after the agreement.
		backend.version = "99.0";
		backend.href = backend.url("/voicechanger.apk");
		AppTestSupport.setSimCountry("ru");
		Presets presets = Robolectric.buildActivity(Presets.class).setup().get();
		// The dialog is matched by the served number in its text, so finding it proves the
		// backend's number is shown rather than the bundled one.
		Dialog agreement = AppTestSupport.waitForDialog("+74957654321");

		// The lookup request as the backend logged it. Its branch and country fields are checked
		// next.
		JSONObject request = requested("numberUpdate");
		assertEquals("golosomenyalka", request.getString("branch"));
		assertEquals("ru", request.getString("country"));
		assertEquals("+74957654321", ParamsHelper.getPhoneNumber(presets));
		assertEquals(Long.valueOf(2500), ParamsHelper.getCallCost(presets));
		assertEquals("RUB", ParamsHelper.getCurrency(presets));

		SharedPreferences prefs = presets.getSharedPreferences("voicechanger", Context.MODE_PRIVATE);
		// getBoolean defaults to false, so a missing key and a stored false both pass here,
		// meaning the flag is not yet true before the click.
		assertFalse(prefs.getBoolean("first_start", false));
		// No appUpdate request has been sent yet, so the update check waits for the agreement to
		// be accepted.
		assertTrue(requested("appUpdate") == null);
		AppTestSupport.click(agreement, R.id.alert_button);
		// Accepting the agreement is what stores first_start as true.
		assertTrue(prefs.getBoolean("first_start", false));
		// The update check asks the backend, whose newer version brings the update dialog.
		AppTestSupport.waitForDialog(presets.getString(R.string.update_found));
		assertEquals("golosomenyalka", requested("appUpdate").getString("branch"));
	}

	@Test
	public void withoutBackendNumberResourceNumberElseNoServiceOrNoInternetAndWithoutSimNoSim() {
		Context context = RuntimeEnvironment.getApplication();
		// The backend has no number for UA: the bundled one is shown.
		AppTestSupport.setSimCountry("ua");
		Robolectric.buildActivity(Presets.class).setup();
		// No number is served for "ua", so the bundled number for that country is shown.
		// ParamsHelperTest reads the same value from resources.
		AppTestSupport.waitForDialog("+380440000000");

		// No number at all, online: no service; OK closes Presets.
		AppTestSupport.setSimCountry("de");
		Presets presets = Robolectric.buildActivity(Presets.class).setup().get();
		AppTestSupport.click(AppTestSupport.waitForDialog(context.getString(R.string.no_service_country)), R.id.alert_button);
		// Pressing OK in the no-service dialog finishes Presets.
		assertTrue(presets.isFinishing());

		// Offline: no internet.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Presets.class).setup();
		AppTestSupport.waitForDialog(context.getString(R.string.no_internet));

		// No SIM: OK closes the app through LogoActivity.
		AppTestSupport.setSimCountry("");
		presets = Robolectric.buildActivity(Presets.class).setup().get();
		AppTestSupport.click(AppTestSupport.waitForDialog(context.getString(R.string.no_sim)), R.id.alert_button);
		assertTrue(presets.isFinishing());
		// The app is closed by starting LogoActivity with the exit extra set to true, as the next
		// two assertions check.
		Intent exit = shadowOf(presets).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra(LogoActivity.INTENT_EXTRA_EXIT, false));
	}

	/**
	 * Returns the first logged request whose "request" field equals name, or null if none arrived.
	 * optString gives "" for a missing field, so a request without that field never matches.
	 */
	private JSONObject requested(String name) {
		for (JSONObject request : backend.received) {
			if (name.equals(request.optString("request"))) {
				return request;
			}
		}
		return null;
	}
}
