/*
 * Checks that a friend's shown dates are kept as one semicolon-joined list of D.M.YYYY entries in
 * the order they were added, and that wasShown matches a whole entry and not a substring.
 */
package com.gallanex.social.datasource.dataobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A friend's record of the days their birthday notification was shown. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	@Test
	public void shownDatesAreKeptAsWholeEntries() {
		Friends friend = new Friends();
		assertFalse(friend.wasShown(2026, 2, 1));
		friend.addShown(2026, 2, 11);
		// "1.2.2026" is not a part of "11.2.2026".
		assertFalse(friend.wasShown(2026, 2, 1));
		friend.addShown(2026, 2, 1);
		assertTrue(friend.wasShown(2026, 2, 1));
		assertTrue(friend.wasShown(2026, 2, 11));
		assertFalse(friend.wasShown(2027, 2, 1));
		// Entries keep insertion order, and day and month are written without leading zeros.
		assertEquals("11.2.2026;1.2.2026", friend.getNotificationShownDates());
	}
}
