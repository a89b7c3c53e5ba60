/*
 * Checks how ParamsHelper picks the service number, call cost and currency. Values stored for the
 * current SIM country win. Without them it falls back to that country's resources, and a country
 * with neither gets null number and currency and a cost of 0.
 */
package com.tech.golosomenyalka.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tech.golosomenyalka.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParamsHelperTest {

	@Test
	public void storedValuesOfTheSimCountryWinElseItsResources() {
		Context context = RuntimeEnvironment.getApplication();
		AppTestSupport.setSimCountry("ru");
		// Nothing has been stored yet, so all three values come from the "ru" resources.
		assertEquals("+74990000000", ParamsHelper.getPhoneNumber(context));
		assertEquals(Long.valueOf(1500), ParamsHelper.getCallCost(context));
		assertEquals("руб", ParamsHelper.getCurrency(context));

		// The stored number contains a comma. getPhoneNumber returns it as stored, and
		// getPhoneNumberForShow returns it without the comma.
		ParamsHelper.savePhoneNumber(context, "+7495,1234567");
		ParamsHelper.saveCallCost(context, 2500);
		ParamsHelper.saveCurrency(context, "RUB");
		assertEquals("+7495,1234567", ParamsHelper.getPhoneNumber(context));
		assertEquals("+74951234567", ParamsHelper.getPhoneNumberForShow(context));
		assertEquals(Long.valueOf(2500), ParamsHelper.getCallCost(context));
		assertEquals("RUB", ParamsHelper.getCurrency(context));
		// A stored cost of 0 counts as none.
		ParamsHelper.saveCallCost(context, 0);
		assertEquals(Long.valueOf(1500), ParamsHelper.getCallCost(context));

		// Stored values belong to their SIM country.
		AppTestSupport.setSimCountry("ua");
		assertEquals("+380440000000", ParamsHelper.getPhoneNumber(context));
		assertEquals(Long.valueOf(600), ParamsHelper.getCallCost(context));
		assertEquals("грн", ParamsHelper.getCurrency(context));

		// A country with neither has no number, cost or currency.
		AppTestSupport.setSimCountry("de");
		assertNull(ParamsHelper.getPhoneNumberForShow(context));
		// A country with neither stored nor bundled values gets a cost of 0, not null.
		assertEquals(Long.valueOf(0), ParamsHelper.getCallCost(context));
		assertNull(ParamsHelper.getCurrency(context));
	}
}
