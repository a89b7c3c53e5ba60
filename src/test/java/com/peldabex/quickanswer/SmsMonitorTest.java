/*
 * Drives the quick-answer feature through real broadcasts. sendSms builds an SMS PDU and sends it
 * ordered as SMS_RECEIVED, the telephony shadow simulates a missed call, and contacts and photos
 * come from a provider registered through AppTestSupport. The popup and the answer panel are found
 * among the views the shadow window manager holds. They are then tapped or clicked to reply, joke,
 * recall, or drop the popup onto the delete target. A lower-priority receiver shows whether
 * SmsMonitor lets the broadcast through: it does while quick answer is off, and it stops the
 * broadcast once a popup is shown.
 */
package com.peldabex.quickanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldabex.R;
import com.peldabex.VoicechangerBackgroundService;
import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.activity.Presets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** An incoming SMS and a missed call reach the quick-answer popup and its answer panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsMonitorTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.resetSdk();
	}

	@Test
	public void smsAndMissedCallShowAPopupThatRepliesAndJokes() throws Exception {
		List<Intent> passedOn = listenAfterSmsMonitor();
		// With quick answer off, no window opens and the SMS reaches the next receiver.
		VoicechangerBackgroundService.turnQuickAnswerOff(app);
		sendSms("+79161234567", "Hello");
		assertTrue(windows().isEmpty());
		assertEquals(1, passedOn.size());

		VoicechangerBackgroundService.turnQuickAnswerOn(app);
		addContact("+79161234567", "Masha");
		sendSms("+79161234567", "Hello");
		// With quick answer on, the broadcast no longer reaches the lower-priority receiver, so
		// the count stays at 1.
		assertEquals(1, passedOn.size());
		View popup = findWindow(R.id.popup_inner);
		Bitmap photo = ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.popup_image)).getDrawable()).getBitmap();
		// The popup photo is the contact's green PNG, found through contact id 7 as mapped in
		// addContact.
		assertEquals(0xFF00FF00, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.alert_sms_layout).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.alert_call_layout).getVisibility());

		// Creating the service lets it follow the call state. Ringing and then idle from the same
		// number counts as a missed call, which joins the existing popup.
		Robolectric.buildService(VoicechangerBackgroundService.class).create();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "+79161234567");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.alert_call_layout).getVisibility());

		// Tapping the popup opens the answer panel with the contact name and a thread: a time
		// header, the SMS body, and the missed-call line last.
		tap(popup.findViewById(R.id.popup_inner));
		View answer = findWindow(R.id.popup_answer);
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertEquals("Masha", ((TextView) answer.findViewById(R.id.popup_answer_name)).getText().toString());
		List<String> thread = texts((ViewGroup) answer.findViewById(R.id.popup_answer_text_place));
		assertFalse(thread.get(0).isEmpty());
		assertEquals("Hello", thread.get(1));
		assertEquals("Missed call", thread.get(thread.size() - 1));

		((TextView) answer.findViewById(R.id.answer_text)).setText("Hi");
		answer.findViewById(R.id.btn_answer_sms).performClick();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+79161234567", sent.getDestinationAddress());
		assertEquals("Hi", sent.getText());
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
		ShadowContentResolver.InsertStatement stored = inserts.get(inserts.size() - 1);
		assertEquals("content://sms/sent", stored.getUri().toString());
		assertEquals("Hi", stored.getContentValues().getAsString("body"));

		// The joke button opens Presets for the sender, flagged as a quick-answer click, and
		// clears all popups.
		answer.findViewById(R.id.btn_joke).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent presets = shadowOf(app).getNextStartedActivity();
		assertEquals(Presets.class.getName(), presets.getComponent().getClassName());
		assertEquals("+79161234567", presets.getStringExtra(Presets.INTENT_EXTRA_PHONE));
		assertTrue(presets.getBooleanExtra(Presets.INTENT_EXTRA_QUICK_ANSWER_CLICK, false));
		assertTrue(QuickAnswerPopupFactory.getQuickAnswerPopupsMap().isEmpty());
	}

	@Test
	public void recallDialsTheSenderAndDroppingOnTheXDeletes() throws Exception {
		VoicechangerBackgroundService.turnQuickAnswerOn(app);
		sendSms("+79031112233", "Call me");
		View popup = findWindow(R.id.popup_inner);
		// An unknown number gets the factory's default image, the very same Bitmap instance.
		assertSame(QuickAnswerPopupFactory.getContactDefaultImage(app),
				((BitmapDrawable) ((ImageView) popup.findViewById(R.id.popup_image)).getDrawable()).getBitmap());
		tap(popup.findViewById(R.id.popup_inner));
		// Recall dials tel: plus the number and removes the popup.
		findWindow(R.id.popup_answer).findViewById(R.id.btn_recall).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+79031112233", call.getDataString());
		assertTrue(QuickAnswerPopupFactory.getQuickAnswerPopupsMap().isEmpty());

		sendSms("+79034445566", "Hi");
		View inner = findWindow(R.id.popup_inner).findViewById(R.id.popup_inner);
		// The drag starts at the window's layout position, so the popup moves from where it
		// stands.
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) findWindow(R.id.popup_inner).getLayoutParams();
		long now = SystemClock.uptimeMillis();
		inner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, params.x, params.y, 0));
		// the X: bottom centre of the 320x470 screen
		inner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 420, 0));
		// Holds the popup over the X for 200 ms before releasing it.
		Thread.sleep(200);
		inner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 420, 0));
		assertFalse(QuickAnswerPopupFactory.getQuickAnswerPopupsMap().containsKey("+79034445566"));
	}

	/** Another app's SMS receiver, after SmsMonitor (Robolectric keeps no manifest priority: SmsMonitor's is 0 here). */
	private List<Intent> listenAfterSmsMonitor() {
		final List<Intent> got = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Priority -1 places this receiver after SmsMonitor in the ordered broadcast, so it only
		// sees an SMS that SmsMonitor does not abort.
		filter.setPriority(-1);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, filter);
		return got;
	}

	private void addContact(String phone, String name) {
		// A solid green 20x20 PNG, so the center pixel of the popup image proves the contact photo
		// was used.
		Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF00FF00);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Map<Uri, Supplier<Cursor>> cursors = new HashMap<Uri, Supplier<Cursor>>();
		// The lookup URI carries the encoded number, and its cursor gives the display name and
		// contact id 7, which the photo URI below reuses.
		cursors.put(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
				() -> row(new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, name, 7L));
		cursors.put(Uri.parse("content://com.android.contacts/contacts/7/photo"),
				() -> row(new String[] { ContactsContract.Contacts.Photo.PHOTO }, (Object) png.toByteArray()));
		AppTestSupport.provide(ContactsContract.AUTHORITY, cursors);
	}

	private static Cursor row(String[] columns, Object... values) {
		MatrixCursor cursor = new MatrixCursor(columns);
		cursor.addRow(values);
		return cursor;
	}

	/** An SMS-DELIVER PDU with UCS-2 text, sent ordered as the system sends SMS_RECEIVED. */
	private void sendSms(String from, String body) {
		// Drops the '+' and pads to an even number of digits with F. For example, +79161234567 has
		// 11 digits and becomes 79161234567F.
		String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
		// The address length is the digit count before padding, so 11 digits give 0B.
		StringBuilder hex = new StringBuilder(String.format("0004%02X91", from.length() - 1));
		// Writes the digits in swapped pairs, so 79 16 … 7F become 97 61 … F7.
		for (int i = 0; i < digits.length(); i += 2) {
			hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
		}
		// The user data length is two bytes per character, so "Hello" gives 0A.
		hex.append(String.format("000852300121436500%02X", body.length() * 2));
		for (char c : body.toCharArray()) {
			// Writes each char as its 16-bit code in four hex digits.
			hex.append(String.format("%04X", (int) c));
		}
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
				.putExtra("pdus", new Object[] { HexFormat.of().parseHex(hex) });
		// Sent ordered so receivers run by priority and one can abort the rest, as with the
		// system's SMS_RECEIVED. Idling the looper then lets the popup appear.
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<View> windows() {
		// Each popup and panel is a view added through WindowManager, and the shadow lists their
		// root views.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private View findWindow(int id) {
		for (View view : windows()) {
			if (view.findViewById(id) != null) {
				return view;
			}
		}
		// Fails with the missing id rather than a null pointer further on.
		throw new AssertionError("no window with " + id);
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up at one point and time, then the looper runs so any posted work finishes.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> texts(ViewGroup group) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			// Header rows and message rows both carry their text in R.id.message.
			TextView text = (TextView) group.getChildAt(i).findViewById(R.id.message);
			out.add(text.getText().toString());
		}
		return out;
	}
}
