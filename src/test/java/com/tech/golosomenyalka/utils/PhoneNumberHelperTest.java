/*
 * Checks PhoneNumberHelper.validateNumber. With the check on, a number must come out as eleven
 * digits starting with 7 but not 77; a leading 8 becomes 7 and punctuation is dropped. With the
 * check off, the number needs a + or 0 prefix. Invalid input gives ERROR_FORMAT.
 */
package com.tech.golosomenyalka.utils;

import static com.tech.golosomenyalka.utils.PhoneNumberHelper.ERROR_FORMAT;
import static com.tech.golosomenyalka.utils.PhoneNumberHelper.validateNumber;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tech.golosomenyalka.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.setSimCountry("ru");
	}

	@Test
	public void russianCheckWantsElevenDigitsStartingWith7ButNot77() {
		assertEquals("79123456789", validateNumber(context, "8 (912) 345-67-89"));
		assertEquals("79123456789", validateNumber(context, "+7 912 345-67-89"));
		// "+7 701 ..." turns into digits that start with 77, so it is rejected.
		assertEquals(ERROR_FORMAT, validateNumber(context, "+7 701 234-56-78"));
		// Only ten digits, so it is rejected.
		assertEquals(ERROR_FORMAT, validateNumber(context, "+7 912 345-67"));

		// without a SIM country the network's country decides
		AppTestSupport.setSimCountry("");
		// With the SIM country empty, the network country "ru" turns on the Russian check, so
		// "89123456789" becomes 79123456789.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ru");
		assertEquals("79123456789", validateNumber(context, "89123456789"));
	}

	@Test
	public void withoutTheCheckANumberNeedsAPlusOrAZeroPrefix() {
		// A leading + or 00 is dropped, and both inputs give the same digits.
		assertEquals("380441234567", validateNumber(context, "+380 44 123-45-67", false));
		assertEquals("380441234567", validateNumber(context, "00380441234567", false));
		// A single leading 0 is dropped as well: "044 123 45 67" gives 441234567.
		assertEquals("441234567", validateNumber(context, "044 123 45 67", false));
		// With no + or 0 in front, the number is rejected even though it passes the Russian check.
		assertEquals(ERROR_FORMAT, validateNumber(context, "89123456789", false));
		// The prefix is there but the number is too short, so it is rejected.
		assertEquals(ERROR_FORMAT, validateNumber(context, "+38044123", false));
	}
}
