/*
 * Opens Settings, either from the Presets settings button or directly, against a backend that
 * serves a number and canned VK and OK friend lists. It checks the social switch, logging in to
 * each network, importing friends into the friends table, the broken-login marker, and the SDK's
 * quick-answer and notification switches. Settings keeps polling SDK state, so every screen opened
 * through open is recorded and destroyed in tearDown. The static SDK flags in PrefsSettingsHelper
 * are cleared before and after each test so one test's activation can't leak into the next. setUp
 * stores first_start as true, so Presets starts as it does after an accepted agreement.
 */
package com.tech.golosomenyalka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.gallanex.social.common.SocialHelper;
import com.gallanex.social.common.SocialNotificationService;
import com.gallanex.social.common.SocialType;
import com.gallanex.social.datasource.dataobjects.Friends;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;
import com.peldabex.PrefsSettingsHelper;
import com.peldabex.VoicechangerBackgroundService;
import com.peldabex.VoicechangerSdkHelper;
import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Settings from the Presets settings button: social switch, VK and OK login, SDK switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Kept as a constant because the first test removes this entry to make the background refresh
	 * fail and later puts it back.
	 */
	private static final String OK_FRIENDS = "/ok/friends.get";
	private BackendServer backend;
	/**
	 * Controllers for every Settings screen created through open, in creation order. tearDown
	 * destroys each one still in the list.
	 */
	private final List<ActivityController<Settings>> opened = new ArrayList<ActivityController<Settings>>();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		backend.numbers.put("ru", new JSONObject().put("number", "+74951234567").put("pricePerMinute", 15).put("currency", "RUB"));
		// The first VK friend has a day.month birthday with no year and the second has
		// day.month.year. friends() later gives "1:5.3 2:17.11", so both forms yield a day and a
		// month.
		backend.files.put("/vk/friends.get", bytes("{\"response\":{\"count\":2,\"items\":["
				+ "{\"id\":1,\"first_name\":\"Ivan\",\"last_name\":\"Petrov\",\"bdate\":\"5.3\"},"
				+ "{\"id\":2,\"first_name\":\"Olga\",\"last_name\":\"Sidorova\",\"bdate\":\"17.11.1990\"}]}}"));
		// OK answers in two steps: friends.get returns the uid list, then users.getInfo returns
		// each user's details. The year-month-day birthday "1985-07-21" is stored as day 21, month
		// 7.
		backend.files.put(OK_FRIENDS, bytes("[\"11\"]"));
		backend.files.put("/ok/users.getInfo", bytes("[{\"uid\":\"11\",\"first_name\":\"Anna\",\"birthday\":\"1985-07-21\"}]"));
		AppTestSupport.setSimCountry("ru");
		// Stored as true before Presets is built in the first test, so that test can click the
		// settings button straight away.
		context.getSharedPreferences("voicechanger", 0).edit().putBoolean("first_start", true).commit();
		clearSdkState();
	}

	private static void clearSdkState() throws Exception {
		// Resets the three named static fields of PrefsSettingsHelper, so the SDK counts as not
		// activated until something activates it.
		AppTestSupport.clearStatics(PrefsSettingsHelper.class, "isActivated", "isQuickAnswerTurnedOn", "isNotificationTurnedOn");
	}

	/** Closes every Settings screen a test opened, which stops its polling. */
	@After
	public void tearDown() throws Exception {
		backend.stop();
		for (ActivityController<Settings> settings : opened) {
			// Runs the full lifecycle down to destroy, which is what stops each screen's polling.
			settings.pause().stop().destroy();
		}
		clearSdkState();
	}

	/**
	 * intent may be null. setup() takes the screen through create, start and resume, and the
	 * controller is recorded before the activity is returned.
	 */
	private Settings open(Intent intent) {
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, intent).setup();
		opened.add(settings);
		return settings.get();
	}

	@Test
	public void settingsLogsInToVkAndOkImportsFriendsAndFollowsTheSdk() throws Exception {
		Presets presets = Robolectric.buildActivity(Presets.class).setup().get();
		presets.findViewById(R.id.settings).performClick();
		// The button only starts an intent, so the test builds Settings from that same intent and
		// opens it again later for a second screen.
		Intent start = shadowOf(presets).getNextStartedActivity();
		assertEquals(Settings.class.getName(), start.getComponent().getClassName());
		Settings settings = open(start);
		CheckBox socials = (CheckBox) settings.findViewById(R.id.checkbox_turn_on_socials);
		CheckBox quickAnswer = (CheckBox) settings.findViewById(R.id.checkbox_turn_on_quick_answer);
		CheckBox notification = (CheckBox) settings.findViewById(R.id.checkbox_turn_on_notification);
		View vk = settings.findViewById(R.id.vk);
		View ok = settings.findViewById(R.id.odnoklassniki);

		// Presets activated the SDK: both switches work, and a change made elsewhere shows on the next tick.
		assertTrue(quickAnswer.isEnabled() && notification.isEnabled());
		quickAnswer.performClick();
		notification.performClick();
		assertTrue(VoicechangerBackgroundService.isQuickAnswerTurnedOn(context));
		assertTrue(VoicechangerBackgroundService.isNotificationTurnedOn(context));
		VoicechangerBackgroundService.turnQuickAnswerOff(context);
		// The change is made outside the screen, so the checkbox only follows it on a later poll;
		// waitFor keeps checking until then, and the untouched notification switch stays checked.
		AppTestSupport.waitFor(() -> !quickAnswer.isChecked());
		assertTrue(notification.isChecked());

		// Socials on with no network yet: the picker; VK there signs in and imports the served friends.
		socials.performClick();
		// With no social network chosen yet, turning socials on shows a picker dialog, and VK is
		// chosen from inside it.
		ShadowDialog.getLatestDialog().findViewById(R.id.vk).performClick();
		AppTestSupport.waitFor(vk::isActivated);
		assertTrue(socials.isChecked() && SocialHelper.isActive(context));
		// After the login succeeds, the picker is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1:5.3 2:17.11", friends());

		// Switching to OK asks first; yes signs in there and the table holds OK's friends.
		ok.performClick();
		// Moving from the active network to the other one first asks for confirmation; the dialog
		// is found by its text and accepted.
		AppTestSupport.click(AppTestSupport.waitForDialog(settings.getString(R.string.social_change_social)), R.id.alert_button);
		AppTestSupport.waitFor(ok::isActivated);
		assertFalse(vk.isActivated());
		assertEquals(SocialType.ODNOKLASSNIKI, SocialHelper.getCurrentSocial(context));
		// Only OK's friend remains, so the VK rows were replaced, not added to.
		assertEquals("11:21.7", friends());

		// A background refresh that fails marks the login broken; a failed login keeps the marker,
		// a successful one clears it.
		byte[] okFriends = backend.files.remove(OK_FRIENDS);
		// Starts the notification service with flags 0 and startId 1. Its friends refresh now
		// fails on the missing file and sets the authorisation error.
		Robolectric.buildService(SocialNotificationService.class).create().startCommand(0, 1);
		AppTestSupport.waitFor(() -> SocialHelper.isAuthorisationError(context));
		// A new screen is built from the same intent, and the marker shows on it straight away.
		settings = open(start);
		View marker = settings.findViewById(R.id.error_authorisation);
		assertEquals(View.VISIBLE, marker.getVisibility());
		settings.findViewById(R.id.odnoklassniki).performClick();
		// While friends.get is still missing, logging in fails with the loading error and the
		// marker stays visible.
		AppTestSupport.waitForDialog(settings.getString(R.string.social_error_loading_friends));
		assertEquals(View.VISIBLE, marker.getVisibility());
		backend.files.put(OK_FRIENDS, okFriends);
		settings.findViewById(R.id.odnoklassniki).performClick();
		// Once the file is served again, a successful login hides the marker. waitFor is needed
		// because this happens on a later pass.
		AppTestSupport.waitFor(() -> marker.getVisibility() == View.GONE);
	}

	@Test
	public void sdkSwitchesAreDisabledUntilTheSdkIsActivated() {
		// Built without an intent and without Presets, with the SDK statics cleared, so the SDK
		// counts as not activated.
		Settings settings = open(null);
		CheckBox quickAnswer = (CheckBox) settings.findViewById(R.id.checkbox_turn_on_quick_answer);
		CheckBox notification = (CheckBox) settings.findViewById(R.id.checkbox_turn_on_notification);
		assertFalse(quickAnswer.isEnabled() || notification.isEnabled());
		// Activating the SDK enables both switches on the open screen after a while, without
		// reopening it.
		VoicechangerSdkHelper.init("+74951234567", settings);
		AppTestSupport.waitFor(() -> quickAnswer.isEnabled() && notification.isEnabled());
	}

	@Test
	public void aClosedSettingsScreenStopsPolling() throws Exception {
		Settings settings = open(null);
		CheckBox quickAnswer = (CheckBox) settings.findViewById(R.id.checkbox_turn_on_quick_answer);
		settings.findViewById(R.id.back).performClick();
		// The controller is removed from the list before destroying it here, so tearDown does not
		// destroy it a second time.
		opened.remove(0).pause().stop().destroy();
		VoicechangerBackgroundService.turnQuickAnswerOn(context);
		// The wait gives any poll that was still pending time to come due. Idling the main looper
		// then runs it, so a checkbox that is still unchecked means no poll reached the destroyed
		// screen.
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(quickAnswer.isChecked());
	}

	/** The friends table as "uid:day.month", in uid order. */
	private static String friends() {
		List<String> rows = new ArrayList<String>();
		for (Friends friend : new FriendsSqlWorker().loadListAll()) {
			rows.add(friend.getUid() + ":" + friend.getDay() + "." + friend.getMonth());
		}
		// sort(null) uses the natural order of the strings, so rows are compared as text.
		rows.sort(null);
		return String.join(" ", rows);
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
