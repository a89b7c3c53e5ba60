/*
 * Follows the whole path from the launcher intent through LogoActivity to Presets, on to a call,
 * and then through two returns to the app, with the backend serving an SMS text for "ru". The
 * first return must offer an SMS that carries that text. The second return must show no dialog and
 * start nothing.
 */
package com.tech.golosomenyalka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/**
 * Back in the app after a call, the SMS offer comes once with the backend's linkSms text. VCActivity fetches
 * that text once, when its class loads; the made-up instrumented package only gives this class a sandbox (class
 * loader) of its own, so that load happens here, after the launcher has run and with this backend up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sms.offer.own.sandbox")
public class SmsOfferTest {

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		// The only SMS text served. The body of the SMS intent must equal it exactly.
		backend.smsTexts.put("ru", "Звони друзьям чужим голосом!");
		AppTestSupport.setSimCountry("ru");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void afterACallOffersTheBackendSmsTextOnce() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
		// Presets is built from the intent that LogoActivity started, just as the launcher would
		// deliver it.
		ActivityController<Presets> controller = Robolectric.buildActivity(Presets.class, shadowOf(logo).getNextStartedActivity()).setup();
		Presets presets = controller.get();
		// The agreement dialog is matched by the bundled RU number string, and OK accepts it.
		AppTestSupport.click(AppTestSupport.waitForDialog(presets.getString(R.string.phone_number_RU)), R.id.alert_button);

		// The new intent hands the number to be called to the running Presets before the call
		// button is pressed.
		controller.newIntent(new Intent(presets, Presets.class).putExtra(Presets.INTENT_EXTRA_PHONE, "+79123456789"));
		presets.findViewById(R.id.callButton).performClick();
		assertEquals(Intent.ACTION_CALL, shadowOf(presets).getNextStartedActivity().getAction());
		// The SMS offer can only carry the text once VCActivity's static field is filled, so the
		// test waits for that before leaving the app.
		AppTestSupport.waitFor(() -> VCActivity.smsMessage != null);

		// pause, stop, restart and resume together stand for coming back to the app after the
		// call.
		controller.pause().stop().restart().resume();
		AppTestSupport.click(AppTestSupport.waitForDialog(presets.getString(R.string.sms_alert)), R.id.alert_button);
		Intent sms = shadowOf(presets).getNextStartedActivity();
		// The SMS is opened by MIME type, with its text passed in the sms_body extra.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("Звони друзьям чужим голосом!", sms.getStringExtra("sms_body"));

		controller.pause().stop().restart().resume();
		// On the second return there is no dialog text and no new activity, so the offer is made
		// only once.
		assertEquals("", AppTestSupport.dialogText());
		assertNull(shadowOf(presets).getNextStartedActivity());
	}
}
