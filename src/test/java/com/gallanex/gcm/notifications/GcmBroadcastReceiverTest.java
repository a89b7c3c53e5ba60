/*
 * Checks push handling end to end with Robolectric and a local backend. Starting the presets
 * screen must register for pushes and report the registration, and a receive broadcast that
 * carries only a message id must show that message's text as a notification that opens the
 * launcher. A second case checks that a post to an https address on the backend's port returns
 * null and that the backend records nothing.
 */
package com.gallanex.gcm.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.activity.LogoActivity;
import com.tech.golosomenyalka.activity.Presets;
import com.tech.golosomenyalka.utils.HttpManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The app registers for pushes at start; a push with a message id shows that message from the backend. */
@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		backend.numbers.put("ru", new JSONObject().put("number", "+74951234567").put("pricePerMinute", 15).put("currency", "RUB"));
		AppTestSupport.setSimCountry("ru");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void startRegistersAndAPushShowsTheBackendsMessage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(Presets.class).setup();
		// Registration completes asynchronously, so the test polls until the backend registration
		// flag is set.
		AppTestSupport.waitFor(() -> GcmHelper.isRegisteredAtBackend(app));
		String regId = GcmHelper.getRegistrationId(app);
		// The id saved by GcmHelper must equal the one GoogleCloudMessaging last handed out.
		assertEquals(GoogleCloudMessaging.lastRegistrationId, regId);
		// The backend must have logged a gcmRegister request that carries this id and the
		// golosomenyalka branch.
		assertTrue(backend.received.stream().anyMatch(r -> "gcmRegister".equals(r.optString("request"))
				&& regId.equals(r.optString("regId")) && "golosomenyalka".equals(r.optString("branch"))));

		// The backend keeps message texts under an id; the push carries only the id, so the app
		// must fetch the text itself.
		backend.messages.put("m-17", "Новые голоса уже в приложении!");
		app.sendBroadcast(new Intent(GcmBroadcastReceiver.ACTION_RECEIVE).addCategory(app.getPackageName())
				.putExtra(GcmBroadcastReceiver.EXTRA_MESSAGE_ID, "m-17"));
		AppTestSupport.waitFor(() -> AppTestSupport.notifications().size() == 1);
		Notification shown = AppTestSupport.notifications().get(0);
		assertEquals("Новые голоса уже в приложении!", AppTestSupport.notificationText(shown));
		// Tapping the notification must launch LogoActivity.
		assertEquals(LogoActivity.class.getName(), AppTestSupport.tap(shown).getComponent().getClassName());
	}

	@Test
	public void aSecureServerAddressIsNeverSpokenToInPlainText() {
		// Same host and port as the plain backend; a null result together with an empty log shows
		// that no request arrived there.
		assertNull(HttpManager.simplePostRequest("https://127.0.0.1:" + BackendServer.PORT + "/", "{\"request\":\"gcmRegister\"}"));
		assertTrue(backend.received.isEmpty());
	}
}
