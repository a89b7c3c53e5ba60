/*
 * Tests of the Dialer screen and of how Presets opens it. setUp starts a fake backend with a
 * Russian service number and price, sets the SIM to "ru", drops ContactsLoadHelper's cached
 * contact list and installs two fake contacts. Each test drives the UI by clicks, waits through
 * AppTestSupport for background results, and checks the ACTION_CALL intents that get started.
 * Their tel: data is the service number, a comma, a channel, the preset code, "0" and the dialled
 * digits, each part closed by "*". installContacts is also used by PresetsCallTest.
 */
package com.tech.golosomenyalka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.Constants;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.contacts.ContactsLoadHelper;
import com.tech.golosomenyalka.adapter.PresetsAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import backend.BackendServer;

/** Presets' call button -> Dialer; a contact or keypad digits are called through the service number. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as on a phone, BitmapFactory gives null for a contact without a photo
public class DialerTest {

	/**
	 * Each test gets a new backend, which tearDown stops.
	 */
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		// A price of 250 with currency RUB is later expected in the cost dialog as "2.50" and
		// "RUB".
		backend.numbers.put("ru", new JSONObject().put("number", "+74951234567").put("pricePerMinute", 250).put("currency", "RUB"));
		AppTestSupport.setSimCountry("ru");
		// Without this, a contact list cached by an earlier test could stand in for the contacts
		// installed below.
		AppTestSupport.clearStatics(ContactsLoadHelper.class, "mContacts");
		// Each row holds contact id (a Long), name, number and phone type.
		installContacts(new Object[] { 1L, "Иван Петров", "+7 912 345-67-89", Phone.TYPE_MOBILE },
				new Object[] { 2L, "Мария", "+7 (903) 111-22-33", Phone.TYPE_HOME });
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void callsAContactAndKeypadDigitsThroughTheServiceNumber() {
		Presets presets = Robolectric.buildActivity(Presets.class).setup().get();
		// The first dialog shows the backend's number and is accepted before the call button is
		// used.
		AppTestSupport.click(AppTestSupport.waitForDialog("+74951234567"), R.id.alert_button);
		// The code of preset position 1, which is preselected, appears in every expected dial
		// string.
		String code = new PresetsAdapter(presets).getPresetCode(1);

		// the social prompt comes once; after it, and every later time, the dialer opens
		presets.findViewById(R.id.callButton).performClick();
		// The first call-button tap brings the social prompt. Cancelling it leads to a second
		// dialog, and accepting that one starts the Dialer.
		AppTestSupport.click(AppTestSupport.waitForDialog(presets.getString(R.string.social_do_you_want)), R.id.alert_button_cancel);
		AppTestSupport.click(AppTestSupport.waitForDialog(presets.getString(R.string.social_you_can)), R.id.alert_button);
		// This intent is kept so the Dialer below is built with the same extras that Presets put
		// in it.
		Intent open = shadowOf(presets).getNextStartedActivity();
		assertEquals(Dialer.class.getName(), open.getComponent().getClassName());
		// On a second tap no prompt appears and the Dialer starts at once.
		presets.findViewById(R.id.callButton).performClick();
		assertEquals(Dialer.class.getName(), shadowOf(presets).getNextStartedActivity().getComponent().getClassName());

		ActivityController<Dialer> controller = Robolectric.buildActivity(Dialer.class, open).setup();
		Dialer dialer = controller.get();
		View call = dialer.findViewById(R.id.callButton);
		ListView list = (ListView) dialer.findViewById(R.id.contacts_header_list);
		// The contact adapter is set only after the contacts are read off the main thread.
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// The call button stays off until a contact is picked or digits are entered.
		assertFalse(call.isEnabled());
		((EditText) dialer.findViewById(R.id.contacts_search_edit_text)).setText("912");
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertTrue(call.isEnabled());

		call.performClick();
		// The cost dialog is found by the R.string.site text. It must also hold the number, the
		// price 250 shown as "2.50", and the currency.
		Dialog cost = AppTestSupport.waitForDialog(dialer.getString(R.string.site));
		for (String part : new String[] { "+74951234567", "2.50", "RUB" }) {
			assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains(part));
		}
		AppTestSupport.click(cost, R.id.alert_button);
		Intent contactCall = shadowOf(dialer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, contactCall.getAction());
		// The contact's "+7 912 345-67-89" is dialled as 79123456789, after channel 5 and the
		// preset code.
		assertEquals("tel:+74951234567,5*" + code + "*0*79123456789*", contactCall.getDataString());

		dialer.findViewById(R.id.keyboardButton).performClick();
		// Switching to the keypad turns the call button off until digits are entered.
		assertFalse(call.isEnabled());
		// The keypad's leading 8 is dialled as 7. No cost dialog comes this time because it was
		// already accepted.
		dial(dialer, "89031112233");
		call.performClick();
		assertEquals("tel:+74951234567,5*" + code + "*0*79031112233*", shadowOf(dialer).getNextStartedActivity().getDataString());
		// back from the call, the keypad's digits are called again
		controller.pause().resume();
		call.performClick();
		assertEquals("tel:+74951234567,5*" + code + "*0*79031112233*", shadowOf(dialer).getNextStartedActivity().getDataString());
	}

	@Test
	public void costIsAskedUntilAcceptedAndABadNumberOrABlockedAppStopsTheCall() {
		// Opens the Dialer directly with preset 1 and code "2", skipping Presets.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Dialer.class).putExtra(Dialer.INTENT_EXTRA_PRESET, 1)
				.putExtra(Dialer.INTENT_EXTRA_PRESET_CODE, "2");
		Dialer dialer = Robolectric.buildActivity(Dialer.class, open).setup().get();
		dialer.findViewById(R.id.keyboardButton).performClick();
		dial(dialer, "12345");
		View call = dialer.findViewById(R.id.callButton);

		String cost = dialer.getString(R.string.site);
		call.performClick();
		AppTestSupport.click(AppTestSupport.waitForDialog(cost), R.id.alert_button_cancel);
		// Cancelling the cost dialog starts no call.
		assertNull(shadowOf(dialer).getNextStartedActivity());
		call.performClick();
		AppTestSupport.click(AppTestSupport.waitForDialog(cost), R.id.alert_button);
		// After the cost is accepted, "12345" brings the call-format error instead of a call.
		assertEquals(dialer.getString(R.string.error_format_call), AppTestSupport.dialogText());
		assertNull(shadowOf(dialer).getNextStartedActivity());

		// commit writes the blocked flag at once, before the next tap reads it.
		dialer.getSharedPreferences(Constants.SHARED_PREFS_TAG, 0).edit().putBoolean(Constants.APP_BLOCKED_KEY, true).commit();
		// Five deletes remove the five digits of "12345".
		for (int i = 0; i < 5; i++) {
			dialer.findViewById(R.id.key_delete).performClick();
		}
		dial(dialer, "89031112233");
		call.performClick();
		// A valid number while the app is blocked brings the update dialog and starts no call.
		AppTestSupport.waitForDialog(dialer.getString(R.string.update_found));
		assertNull(shadowOf(dialer).getNextStartedActivity());
	}

	@Test
	public void afterRecreationOrANewIntentTheDialerCallsWhatItShows() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences(Constants.SHARED_PREFS_TAG, 0).edit().putBoolean(Constants.FIRST_CALL_KEY, true).commit();
		Intent open = new Intent(context, Dialer.class).putExtra(Dialer.INTENT_EXTRA_PRESET, 1).putExtra(Dialer.INTENT_EXTRA_PRESET_CODE, "2");
		// recreate() destroys the activity and builds a new one from the same intent, and
		// controller.get() returns the new instance.
		ActivityController<Dialer> controller = Robolectric.buildActivity(Dialer.class, open).setup().recreate();
		Dialer dialer = controller.get();
		ListView list = (ListView) dialer.findViewById(R.id.contacts_header_list);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		dialer.findViewById(R.id.keyboardButton).performClick();
		dial(dialer, "89031112233");
		View call = dialer.findViewById(R.id.callButton);
		call.performClick();
		// The expected service number is the bundled R.string.phone_number_RU string, not the
		// backend's number.
		String service = "tel:" + context.getString(R.string.phone_number_RU) + ",5*";
		assertEquals(service + "2*0*79031112233*", shadowOf(dialer).getNextStartedActivity().getDataString());

		// A new intent with code "9", followed by pause and resume, must switch the code while
		// keeping the keypad digits.
		controller.newIntent(new Intent(open).putExtra(Dialer.INTENT_EXTRA_PRESET_CODE, "9")).pause().resume();
		call.performClick();
		assertEquals(service + "9*0*79031112233*", shadowOf(dialer).getNextStartedActivity().getDataString());
	}

	@Test
	public void aLoadAskedForWhileContactsAreReadGetsTheWholeList() throws Exception {
		// reading signals that the provider's query has begun. release keeps the query blocked
		// until the second load has been requested.
		CountDownLatch reading = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Map<Uri, Supplier<Cursor>> cursors = new HashMap<Uri, Supplier<Cursor>>();
		cursors.put(Phone.CONTENT_URI, () -> {
			reading.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return contactRows(new Object[] { 1L, "Иван Петров", "+7 912 345-67-89", Phone.TYPE_MOBILE });
		});
		AppTestSupport.provide(ContactsContract.AUTHORITY, cursors);
		List<Integer> sizes = new CopyOnWriteArrayList<Integer>();
		Context context = RuntimeEnvironment.getApplication();
		// The first load blocks inside the query. The second is requested while that read is still
		// in progress.
		ContactsLoadHelper.loadContacts(context, contacts -> sizes.add(contacts.size()));
		assertTrue(reading.await(10, TimeUnit.SECONDS));
		ContactsLoadHelper.loadContacts(context, contacts -> sizes.add(contacts.size()));
		// Both callbacks must report the one contact: the load requested mid-read gets the whole
		// list, not an empty or partial one.
		release.countDown();
		AppTestSupport.waitFor(() -> sizes.size() == 2);
		assertEquals(Arrays.asList(1, 1), sizes);
	}

	/** The phone's contacts: rows of {contact id, name, number, phone type}, as phone rows, data rows and each contact. */
	static void installContacts(final Object[]... rows) {
		// The phone and data URIs return all rows, while each contact's own URI returns only its
		// row.
		Map<Uri, Supplier<Cursor>> cursors = new HashMap<Uri, Supplier<Cursor>>();
		cursors.put(Phone.CONTENT_URI, () -> contactRows(rows));
		cursors.put(ContactsContract.Data.CONTENT_URI, () -> contactRows(rows));
		for (Object[] row : rows) {
			// row[0] must be a Long, or this cast throws ClassCastException.
			cursors.put(ContentUris.withAppendedId(Contacts.CONTENT_URI, (Long) row[0]), () -> contactRows(row));
		}
		AppTestSupport.provide(ContactsContract.AUTHORITY, cursors);
	}

	private static Cursor contactRows(Object[]... rows) {
		MatrixCursor cursor = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE,
				ContactsContract.Data.MIMETYPE });
		for (Object[] row : rows) {
			cursor.addRow(new Object[] { row[0], row[1], row[2], row[3], Phone.CONTENT_ITEM_TYPE });
		}
		return cursor;
	}

	private static void dial(Dialer dialer, String digits) {
		for (char c : digits.toCharArray()) {
			// Each digit maps to a view id named "key_" plus the digit. A character without such
			// an id resolves to 0 and finds no view.
			dialer.findViewById(dialer.getResources().getIdentifier("key_" + c, "id", dialer.getPackageName())).performClick();
		}
	}
}
