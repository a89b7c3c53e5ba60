/*
 * Tests the date-based holiday notifications against the host clock. Only listed dates that a time
 * zone can make today can be tried, so reachableListedDates picks them and the test is skipped
 * when none is near. Because AppTestSupport.setLocalTime can change the default time zone, the
 * zone captured at construction is put back after each test.
 */
package com.gallanex.localnotifications.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.gallanex.localnotifications.R;
import com.tech.golosomenyalka.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/** The rules of DateNotifications: which dates give which text, and only on a Russian SIM. */
@RunWith(RobolectricTestRunner.class)
public class DateNotificationsTest {

	/** The listed dates: 0-based month, day, text. */
	private static final int[][] LISTED = { { 0, 1, R.string.ln_1_january }, { 1, 14, R.string.ln_14_february },
			{ 1, 23, R.string.ln_23_february }, { 2, 8, R.string.ln_8_march }, { 3, 1, R.string.ln_1_april },
			{ 8, 1, R.string.ln_1_september }, { 11, 31, R.string.ln_31_december } };

	/**
	 * Captured when the test object is built, before any test changes it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * The listed dates (year, month, day, text) that a time zone can make today: within 23 days, so that the
	 * day next to one is in reach too. Only these can be tried, as the code reads the host clock.
	 */
	static List<int[]> reachableListedDates() {
		List<int[]> dates = new ArrayList<int[]>();
		// Scans the previous, current and next year, so a date across New Year, such as 31
		// December seen in early January, is still found.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int y = year - 1; y <= year + 1; y++) {
			for (int[] listed : LISTED) {
				Calendar noon = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
				noon.clear();
				noon.set(y, listed[0], listed[1], 12, 0);
				// The 23-day limit is 23 × 86,400,000 = 1,987,200,000 ms, computed in long because
				// of the L suffix.
				if (Math.abs(noon.getTimeInMillis() - System.currentTimeMillis()) < 23L * 24 * 3600 * 1000) {
					// Each entry is year, 0-based month, day and string id, the layout the tests
					// read as date[0] to date[3].
					dates.add(new int[] { y, listed[0], listed[1], listed[2] });
				}
			}
		}
		return dates;
	}

	@Test
	public void eachListedDateGivesItsTextOnARussianSimAndTheNextDayNothing() {
		List<int[]> dates = reachableListedDates();
		// Skips rather than fails when no listed date is near today.
		assumeFalse("no listed date is within a time zone's reach today", dates.isEmpty());
		Application app = RuntimeEnvironment.getApplication();
		List<String> expected = new ArrayList<String>();
		for (int[] date : dates) {
			AppTestSupport.setLocalTime(date[0], date[1], date[2], 12);
			// A Ukrainian SIM must send nothing, so the expected list stays unchanged.
			AppTestSupport.setSimCountry("ua");
			DateNotifications.showDateNotifications(app);
			assertEquals(expected, sentTexts());
			AppTestSupport.setSimCountry("ru");
			DateNotifications.showDateNotifications(app);
			// The expected list grows by one text per date, because sentTexts returns every
			// notification broadcast sent so far.
			expected.add(app.getString(date[3]));
			assertEquals(expected, sentTexts());

			// The day after (the day before 31 December): not listed.
			int shift = date[1] == 11 ? -1 : 1;
			AppTestSupport.setLocalTime(date[0], date[1], date[2] + shift, 12);
			// The SIM is still Russian here, so the absence of a notification comes from the date
			// alone.
			DateNotifications.showDateNotifications(app);
			assertEquals(expected, sentTexts());
		}
	}

	private static List<String> sentTexts() {
		List<String> sent = new ArrayList<String>();
		// Reads every broadcast sent during the test in sending order and keeps only the
		// notification actions; Notification is the class from this package.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (Notification.ACTION_NOTIFICATION.equals(intent.getAction())) {
				sent.add(intent.getStringExtra(Notification.EXTRA_TEXT));
			}
		}
		return sent;
	}
}
