/*
 * Checks that PresetsAdapter offers the New Year set from 15 December to 15 January and the
 * regular set on other days. The date the adapter sees is moved by replacing the default time zone
 * with whole-day offsets. For each offset, the test compares the adapter's count, and the image,
 * sound and code at position 1, with the set expected for that date.
 */
package com.tech.golosomenyalka.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tech.golosomenyalka.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.MonthDay;
import java.time.ZoneOffset;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PresetsAdapterTest {

	/**
	 * One day in milliseconds, 86,400,000. 24 days is 2,073,600,000, which still fits an int
	 * offset; 25 days would pass Integer.MAX_VALUE, 2,147,483,647, and that is the reason for the
	 * -24 to 24 range.
	 */
	private static final int DAY = 24 * 60 * 60 * 1000;

	/**
	 * The adapter reads today's date in the default time zone, so a zone shifted by whole days shows it the
	 * 49 days around the run date (as far as an int offset reaches); each must give the set of its date.
	 */
	@Test
	public void newYearSetFrom15DecemberTo15JanuaryInclusiveElseRegularSet() {
		Context context = RuntimeEnvironment.getApplication();
		TimeZone zone = TimeZone.getDefault();
		try {
			for (int days = -24; days <= 24; days++) {
				TimeZone.setDefault(new SimpleTimeZone(days * DAY, "shifted"));
				// The shifted UTC instant has the same month and day as local time in the shifted
				// zone, which gives the date the adapter should see.
				MonthDay date = dateShiftedBy(days);
				boolean newYear = PresetsAdapter.isNewYear(context);
				PresetsAdapter adapter = new PresetsAdapter(context);
				// If the day changed while the adapter was being built, the result can't be tied
				// to one date, so the offset is skipped.
				if (!date.equals(dateShiftedBy(days))) {
					continue; // midnight passed during the check
				}
				// MonthDay has no year, so the range wraps over New Year. For 16 January, neither
				// side holds, so the regular set is expected.
				boolean expected = !date.isBefore(MonthDay.of(12, 15)) || !date.isAfter(MonthDay.of(1, 15));
				assertEquals(date.toString(), expected, newYear);
				// The New Year set has 2 presets and the regular set has 4. Position 1 must come
				// from the matching set: image, sound, and code "12" or "2".
				assertEquals(expected ? 2 : 4, adapter.getCount());
				assertEquals(expected ? R.drawable.ny_preset_2 : R.drawable.preset_2, adapter.getPresetImage(1));
				assertEquals(expected ? R.raw.ny_sound_2 : R.raw.sound_2, adapter.getItem(1));
				assertEquals(expected ? "12" : "2", adapter.getPresetCode(1));
			}
		} finally {
			// Restores the original zone even when an assertion fails, so later tests in the same
			// JVM keep it.
			TimeZone.setDefault(zone);
		}
	}

	private static MonthDay dateShiftedBy(int days) {
		// The cast makes the multiplication run in long.
		return MonthDay.from(Instant.now().plusMillis((long) days * DAY).atOffset(ZoneOffset.UTC));
	}
}
