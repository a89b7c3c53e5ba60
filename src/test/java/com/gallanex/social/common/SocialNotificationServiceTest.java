/*
 * Drives SocialNotificationService against a local backend that serves social network API answers.
 * The first test saves a VK token and serves a friend list, then checks that only the friend born
 * today is notified and that a later refresh notifies just the newly added birthday. The second
 * test leaves out the Odnoklassniki session so the refresh fails, then checks that Presets offers
 * a new login once and that logging in clears the error.
 */
package com.gallanex.social.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.gallanex.localnotifications.R;
import com.gallanex.social.vk.VkHelper;
import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.activity.LogoActivity;
import com.tech.golosomenyalka.activity.Presets;
import com.vk.sdk.VKAccessToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import backend.BackendServer;

/** SocialNotificationService refreshes the friends of the current network and shows today's birthdays. */
@RunWith(RobolectricTestRunner.class)
public class SocialNotificationServiceTest {

	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * JUnit builds a new test object for each test, so every test gets the current Robolectric
	 * application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		// Switches the social feature on in preferences before every test.
		SocialHelper.saveActive(true, app);
	}

	@After
	public void tearDown() {
		backend.stop();
		TimeZone.setDefault(zone);
	}

	@Test
	public void serviceImportsVkFriendsAndShowsEachTodaysBirthdayOnce() throws Exception {
		// Today's date in UTC supplies the fields, and local time is then set to 11:00 on that
		// date, after the 10:00 start of notifications.
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		AppTestSupport.setLocalTime(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 11);
		// A VK bdate is day.month with an optional year: on 5 March, born is "5.3" and the first
		// friend's bdate is "5.3.1990".
		String born = today.get(Calendar.DAY_OF_MONTH) + "." + (today.get(Calendar.MONTH) + 1);
		// The same day in the next month, wrapping December to January: (11 + 1) % 12 + 1 = 1, so
		// on 5 December this is "5.1".
		String otherMonth = today.get(Calendar.DAY_OF_MONTH) + "." + ((today.get(Calendar.MONTH) + 1) % 12 + 1);
		// One friend is born today and one on the same day of another month, so matching must
		// compare the month as well as the day.
		JSONArray friends = new JSONArray().put(vkUser(1, "Ivan", "Petrov", born + ".1990")).put(vkUser(2, "Olga", "Smirnova", otherMonth));
		serveVkFriends(friends);
		// Making VK the current network tells the service whose friends to refresh.
		SocialHelper.saveCurrentSocial(SocialType.VK, app);
		// A saved token lets the VK refresh run without a login screen; it is stored under the key
		// VkHelper reads.
		VKAccessToken token = new VKAccessToken();
		token.accessToken = "vk-token";
		token.saveTokenToSharedPreferences(app, VkHelper.TOKEN_EXTRA_KEY);

		SocialNotificationService.init("golosomenyalka", app);
		SocialNotificationService.startService(app);
		// Builds the service from the intent that startService issued, then runs one start
		// command.
		Robolectric.buildService(SocialNotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The refresh fetches from the backend, so the test polls until one notification appears.
		AppTestSupport.waitFor(() -> AppTestSupport.notifications().size() == 1);
		android.app.Notification shown = AppTestSupport.notifications().get(0);
		// The text is the birthday string formatted with the first and last names joined by a
		// space.
		assertEquals(app.getString(R.string.social_birthday_notification, "Ivan Petrov"), AppTestSupport.notificationText(shown));
		assertEquals(LogoActivity.class.getName(), AppTestSupport.tap(shown).getComponent().getClassName());

		// The next periodic refresh brings a new friend born today: only she is notified.
		serveVkFriends(friends.put(vkUser(3, "Anna", "Ivanova", born)));
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Advances one interval so the periodic refresh fetches the longer list served just
		// before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SocialNotificationService.CHECK_INTERVAL));
		// Exactly one notification after the cancel means the friend already notified today is
		// skipped and only the new one shows.
		AppTestSupport.waitFor(() -> AppTestSupport.notifications().size() == 1);
		assertEquals(app.getString(R.string.social_birthday_notification, "Anna Ivanova"),
				AppTestSupport.notificationText(AppTestSupport.notifications().get(0)));
	}

	/** A failed refresh sets both error flags; Presets then offers to log in again, once, and logging in clears the error. */
	@Test
	public void failedRefreshMakesPresetsOfferToLogInAgainOnce() throws Exception {
		SocialHelper.saveCurrentSocial(SocialType.ODNOKLASSNIKI, app);
		// No OK session is kept, so the refresh fails.
		Robolectric.buildService(SocialNotificationService.class).create().startCommand(0, 1);
		// Both flags are checked without waiting, so the failure must be recorded within
		// startCommand itself.
		assertTrue(SocialHelper.isAuthorisationError(app));
		assertTrue(SocialHelper.isAuthorisationErrorFirstTime(app));

		AppTestSupport.setSimCountry("ru");
		backend.numbers.put("ru", new JSONObject().put("number", "+74951234567").put("pricePerMinute", 15).put("currency", "RUB"));
		app.getSharedPreferences("voicechanger", 0).edit().putBoolean("first_start", true).commit();
		// Backend answers for the Odnoklassniki friends and user info calls, so the new login can
		// load one friend.
		backend.files.put("/ok/friends.get", "[\"7\"]".getBytes(StandardCharsets.UTF_8));
		backend.files.put("/ok/users.getInfo", "[{\"uid\":\"7\",\"first_name\":\"Ivan\"}]".getBytes(StandardCharsets.UTF_8));
		Robolectric.buildActivity(Presets.class).setup();
		// Waits for a dialog that shows the authorisation error text.
		Dialog offer = AppTestSupport.waitForDialog(app.getString(com.tech.golosomenyalka.R.string.social_error_authorization_dialog));
		// Clicking the alert button starts the login again; the test then polls until the error
		// flag is cleared.
		AppTestSupport.click(offer, com.tech.golosomenyalka.R.id.alert_button);
		AppTestSupport.waitFor(() -> !SocialHelper.isAuthorisationError(app));

		// A second Presets start must not show the offer again, because the error is now cleared.
		Robolectric.buildActivity(Presets.class).setup();
		assertFalse(AppTestSupport.dialogText().contains(app.getString(com.tech.golosomenyalka.R.string.social_error_authorization_dialog)));
	}

	/**
	 * Shapes one friend with the VK friends.get item fields id, first_name, last_name and bdate.
	 */
	private static JSONObject vkUser(int id, String first, String last, String bdate) throws Exception {
		return new JSONObject().put("id", id).put("first_name", first).put("last_name", last).put("bdate", bdate);
	}

	/**
	 * Wraps the items in the response, count and items envelope and serves it at /vk/friends.get;
	 * calling again replaces the answer being served.
	 */
	private void serveVkFriends(JSONArray items) throws Exception {
		JSONObject answer = new JSONObject().put("response", new JSONObject().put("count", items.length()).put("items", items));
		backend.files.put("/vk/friends.get", answer.toString().getBytes(StandardCharsets.UTF_8));
	}
}
