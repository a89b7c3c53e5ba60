/*
 * Tests SocialNotifications directly against a friends table holding three friends. Only the
 * friend whose day and month both match today is notified: nothing is sent before 10:00, and a
 * second call at 10:00 adds nothing. The date the notification was shown is recorded on that
 * friend's row.
 */
package com.gallanex.social.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.Friends;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;
import com.tech.golosomenyalka.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The rules of SocialNotifications: friends born today (month and day), from 10:00, once a day each. */
@RunWith(RobolectricTestRunner.class)
public class SocialNotificationsTest {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void friendsBornTodayAreNotifiedFromTenOnceADay() {
		Application app = RuntimeEnvironment.getApplication();
		// The friends database must be initialised before FriendsSqlWorker is used.
		SqlHelper.initialize(app);
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int year = today.get(Calendar.YEAR);
		// The month is 1-based here, as the friend rows store it, while setLocalTime takes month -
		// 1.
		int month = today.get(Calendar.MONTH) + 1;
		int day = today.get(Calendar.DAY_OF_MONTH);
		FriendsSqlWorker worker = new FriendsSqlWorker();
		save(worker, "Ivan", day, month);
		// The same day in the next month: month 12 gives 12 % 12 + 1 = 1.
		save(worker, "Olga", day, month % 12 + 1);
		// The same month on another day: day % 28 + 1 always differs from day, so 27 gives 28, 28
		// gives 1 and 31 gives 4.
		save(worker, "Anna", day % 28 + 1, month);

		AppTestSupport.setLocalTime(year, month - 1, day, 9);
		SocialNotifications.showSocialNotification(app);
		assertEquals(new ArrayList<String>(), notifiedNames());

		AppTestSupport.setLocalTime(year, month - 1, day, 10);
		SocialNotifications.showSocialNotification(app);
		// A second call at the same time checks the once-a-day rule.
		SocialNotifications.showSocialNotification(app);
		assertEquals(Arrays.asList("Ivan"), notifiedNames());
		// The shown date is stored unpadded as day.month.year, so day 5, month 3 and year Y give
		// "5.3.Y".
		assertEquals(day + "." + month + "." + year, worker.loadListByBDate(month, day).get(0).getNotificationShownDates());
	}

	private static void save(FriendsSqlWorker worker, String name, int day, int month) {
		Friends friend = new Friends();
		friend.setFirst_name(name);
		friend.setDay(day);
		friend.setMonth(month);
		worker.saveToDB(friend);
	}

	private static List<String> notifiedNames() {
		List<String> names = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Notification here is the class from this package, not Android's; the first-name
			// extra tells who was notified.
			if (Notification.ACTION_NOTIFICATION.equals(intent.getAction())) {
				names.add(intent.getStringExtra(Notification.EXTRA_FIRST_NAME));
			}
		}
		return names;
	}
}
