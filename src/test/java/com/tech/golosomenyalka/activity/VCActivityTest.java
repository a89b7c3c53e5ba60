/*
 * Checks the dial string that VCActivity.makeCall builds, using Help as the VCActivity. For each
 * network operator and call source, the tel: URI must be the service number, then a pause part,
 * then *4*0*, the normalised number and a closing *. A SIM country with no service number must
 * give the no-service dialog and no call.
 */
package com.tech.golosomenyalka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** VCActivity's call (dial string by operator and source); Help is the plainest VCActivity. */
@RunWith(RobolectricTestRunner.class)
public class VCActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.setSimCountry("ru");
	}

	@Test
	public void makeCallAddsTheOperatorsPausesAndTheSourcesChannel() {
		Help activity = Robolectric.buildActivity(Help.class).setup().get();
		// Each case holds an operator code, a CallFromType name, and the part expected between the
		// service number and the first '*'. For example, "25001" with USUAL gives
		// tel:+74990000000,1,5*4*0*79031112233*. In the last case, operator "25501" with CONTACTS
		// gives only ",6".
		String[][] cases = { { "25001", "USUAL", ",1,5" }, { "25002", "CONTACTS", ",1,,6" }, { "25014", "QUICK_ANSWER", ",1,,7" },
				{ "25020", "BANNER_CLICK", ",1,,5" }, { "25501", "CONTACTS", ",6" } };
		for (String[] c : cases) {
			shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(c[0]);
			// "8 (903) 111-22-33" becomes 79031112233 in the URI: punctuation is dropped and the
			// leading 8 is replaced by 7.
			activity.makeCall("8 (903) 111-22-33", "4", "dial", CallFromType.valueOf(c[1]));
			// The operator code is the assertion message, so a failure names the case that broke.
			assertEquals(c[0], "tel:+74990000000" + c[2] + "*4*0*79031112233*", shadowOf(activity).getNextStartedActivity().getDataString());
		}

		// no service number for the SIM's country: no call, the no-service dialog
		AppTestSupport.setSimCountry("de");
		activity.makeCall("+4930123456", "4", "dial", CallFromType.USUAL);
		assertEquals(activity.getString(R.string.no_service_country), AppTestSupport.dialogText());
		// The call is refused before any activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
