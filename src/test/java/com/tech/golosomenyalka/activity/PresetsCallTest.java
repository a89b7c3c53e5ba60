/*
 * Checks that Presets dials a number handed to it straight away, with a channel digit chosen by
 * where the number came from. No backend is started, so the expected service numbers are the
 * bundled per-country strings. callFrom builds Presets with an intent and taps call, and dial
 * builds the expected Russian tel: string. The second test checks that a new intent's number
 * replaces the first one after a resume.
 */
package com.tech.golosomenyalka.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.adapter.PresetsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A number handed to Presets is called straight away, on the channel of where it came from. */
@RunWith(RobolectricTestRunner.class)
public class PresetsCallTest {

	@Before
	public void setUp() {
		AppTestSupport.setSimCountry("ru");
		// One contact with id 3, reachable by the contact URI used below.
		DialerTest.installContacts(new Object[] { 3L, "Иван Петров", "+7 912 345-67-89", Phone.TYPE_MOBILE });
	}

	@Test
	public void callsTheHandedInNumberOnItsSourcesChannel() {
		// ACTION_CALL with a tel: URI uses channel 5.
		assertEquals(dial("5"), callFrom(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+79123456789"))));
		// CALL_PRIVILEGED gives the same result with the "+" URL-encoded as %2B.
		assertEquals(dial("5"), callFrom(new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:%2B79123456789"))));
		// Viewing a contact by its URI uses channel 6, a quick-answer tap uses 7, and a
		// contact-call tap uses 6.
		assertEquals(dial("6"), callFrom(new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(Contacts.CONTENT_URI, 3))));
		assertEquals(dial("7"), callFrom(new Intent().putExtra(Presets.INTENT_EXTRA_PHONE, "+79123456789")
				.putExtra(Presets.INTENT_EXTRA_QUICK_ANSWER_CLICK, true)));
		assertEquals(dial("6"), callFrom(new Intent().putExtra(Presets.INTENT_EXTRA_PHONE, "+79123456789")
				.putExtra(Presets.INTENT_EXTRA_CONTACT_CALL_CLICK, true)));

		// outside Russia a contact's number keeps its "+" until the call checks it
		AppTestSupport.setSimCountry("ua");
		DialerTest.installContacts(new Object[] { 4L, "Тарас", "+380 44 555-12-34", Phone.TYPE_MOBILE });
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("tel:" + context.getString(R.string.phone_number_UA) + ",6*" + new PresetsAdapter(context).getPresetCode(1)
				+ "*0*380445551234*", callFrom(new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(Contacts.CONTENT_URI, 4))));
	}

	@Test
	public void aNumberHandedToTheOpenScreenIsTheOneCalledAfterItResumes() {
		Context context = RuntimeEnvironment.getApplication();
		Intent first = new Intent(context, Presets.class).putExtra(Presets.INTENT_EXTRA_PHONE, "+79001112233")
				.putExtra(Presets.INTENT_EXTRA_CONTACT_CALL_CLICK, true);
		ActivityController<Presets> controller = Robolectric.buildActivity(Presets.class, first).setup();
		// The copied intent keeps the contact-call extra and only swaps the number. After pause
		// and resume, the call must use the second number on channel 6.
		controller.newIntent(new Intent(first).putExtra(Presets.INTENT_EXTRA_PHONE, "+79123456789")).pause().resume();
		Presets presets = controller.get();
		presets.findViewById(R.id.callButton).performClick();
		assertEquals(dial("6"), shadowOf(presets).getNextStartedActivity().getDataString());
	}

	/** Starts Presets with the intent, taps its call button and gives the number it dialled. */
	private static String callFrom(Intent intent) {
		// setClass sends action and data intents to Presets, and setup() takes the activity
		// through create, start and resume.
		Presets presets = Robolectric.buildActivity(Presets.class, intent.setClass(RuntimeEnvironment.getApplication(), Presets.class))
				.setup().get();
		presets.findViewById(R.id.callButton).performClick();
		Intent call = shadowOf(presets).getNextStartedActivity();
		// ACTION_CALL is checked here, so callers compare only the data string.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	/** The bundled service number, the channel, the preselected preset (position 1), the number. */
	private static String dial(String channel) {
		Context context = RuntimeEnvironment.getApplication();
		// For example, channel "5" gives "tel:" + the RU number + ",5*" + the code of preset 1 +
		// "*0*79123456789*".
		return "tel:" + context.getString(R.string.phone_number_RU) + "," + channel + "*"
				+ new PresetsAdapter(context).getPresetCode(1) + "*0*79123456789*";
	}
}
