/*
 * Runs NotificationService on a reachable listed date with a Russian SIM. With the clock at 09:00
 * nothing may show; after the next periodic check at 10:00 exactly one notification with the
 * date's text must show, and tapping it must open LogoActivity. Once that notification is cleared,
 * another interval on the same day must not bring it back.
 */
package com.gallanex.localnotifications.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.activity.LogoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

/** The holiday notification that NotificationService shows on a listed date. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void serviceShowsTheDaysNotificationFromTenOnceADayAndItOpensTheApp() throws Exception {
		// Reuses DateNotificationsTest's date picking, so this test is skipped on the same days.
		List<int[]> dates = DateNotificationsTest.reachableListedDates();
		assumeFalse("no listed date is within a time zone's reach today", dates.isEmpty());
		int[] date = dates.get(0);
		Application app = RuntimeEnvironment.getApplication();
		AppTestSupport.setSimCountry("ru");
		AppTestSupport.setLocalTime(date[0], date[1], date[2], 9);

		NotificationService.init("golosomenyalka", app);
		NotificationService.startService(app);
		// startService only records the request; the test takes the started intent from the shadow
		// and feeds it to a service it builds itself.
		Intent start = shadowOf(app).getNextStartedService();
		// startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
		// Idling the main looper runs the work the service posted, and at 09:00 that work must
		// show nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppTestSupport.notifications().isEmpty());

		// The next periodic check comes after 10:00.
		AppTestSupport.setLocalTime(date[0], date[1], date[2], 10);
		// Advancing the looper clock by one CHECK_INTERVAL lets the next scheduled check run with
		// local time already at 10:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotificationService.CHECK_INTERVAL));
		List<Notification> shown = AppTestSupport.notifications();
		assertEquals(1, shown.size());
		assertEquals(app.getString(date[3]), AppTestSupport.notificationText(shown.get(0)));
		assertEquals(LogoActivity.class.getName(), AppTestSupport.tap(shown.get(0)).getComponent().getClassName());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// After the cancel, a further interval on the same day must leave the notification list
		// empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotificationService.CHECK_INTERVAL));
		assertTrue(AppTestSupport.notifications().isEmpty());
	}
}
