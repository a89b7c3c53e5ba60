/*
 * Static helpers shared by the Robolectric tests: they set the SIM country, pump the main looper
 * until a condition holds, and read or click the latest dialog. They also register a read-only
 * fake content provider, shift the default time zone so the local clock reads a chosen time,
 * inspect and tap notifications, and null out static state. Work that a test triggers reaches the
 * UI only when the main looper runs, so tests follow a click with waitFor, waitForDialog or click,
 * all of which idle that looper before the test asserts.
 */
package com.tech.golosomenyalka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldabex.PrefsSettingsHelper;
import com.peldabex.notification.SdkNotificationHelper;
import com.peldabex.quickanswer.QuickAnswerPopupAnswer;
import com.peldabex.quickanswer.QuickAnswerPopupDelete;
import com.peldabex.quickanswer.QuickAnswerPopupFactory;
import com.peldabex.quickanswer.QuickAnswerSettingsHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** What the app's tests share: a SIM country, and waiting for background work to reach the main thread. */
public class AppTestSupport {

	/**
	 * Sets the ISO code on the shadow of the application's TelephonyManager. Code that reads the
	 * SIM country in this test's application then sees this value.
	 */
	public static void setSimCountry(String iso) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 10 s of wall time. The condition is checked before each idle, so a
		// condition that already holds returns at once without running the looper.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling runs every task already due on the main looper. The 20 ms sleep then gives
			// background threads time to post more work before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption is rethrown unchecked so that waitFor need not declare it.
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a shown dialog whose text contains the given text, and returns it. */
	public static Dialog waitForDialog(String text) {
		// dialogText reads the latest dialog, so the dialog returned here is the one whose text
		// matched when the wait ended.
		waitFor(() -> dialogText().contains(text));
		return ShadowDialog.getLatestDialog();
	}

	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing or hidden dialog reads as no text, so a wait for some text keeps going until a
		// dialog is actually showing.
		if (dialog == null || !dialog.isShowing()) {
			return "";
		}
		// Assumes the dialog's layout has R.id.alert_text. Without it, findViewById gives null and
		// getText throws.
		TextView text = (TextView) dialog.findViewById(R.id.alert_text);
		return text.getText().toString();
	}

	public static void click(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		// Idling after the click runs whatever the click posted, such as the next dialog or an
		// activity start, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A content provider for the authority that answers each query with a fresh cursor for its URI (none: null). */
	public static void provide(String authority, final Map<Uri, Supplier<Cursor>> cursors) {
		// The supplier is called again on each query, so every query gets a new cursor. A consumer
		// that closes its cursor therefore never affects a later query.
		ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
				// The lookup needs a Uri equal to the map key, including any appended id. Any
				// other URI gets null instead of a cursor.
				Supplier<Cursor> cursor = cursors.get(uri);
				return cursor == null ? null : cursor.get();
			}

			@Override
			public String getType(Uri uri) {
				// The provider only answers queries: the type is null, inserts return null, and
				// deletes and updates change 0 rows.
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	/**
	 * Java's Date and Calendar read the host clock, which a test can't set; the default time zone decides what
	 * the local clock reads. Makes it read hour:30 on the given date (month 0-based), within 24 days of today.
	 */
	public static void setLocalTime(int year, int month, int day, int hour) {
		// Builds the target moment as a UTC wall time. For example, (2021, 0, 15, 9) becomes
		// 2021-01-15 09:30 UTC, and offset is that instant minus now.
		Calendar local = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		local.clear();
		local.set(year, month, day, hour, 30);
		// A default zone whose raw offset is this difference makes the local reading of now equal
		// the target. The local clock then moves on from hour:30 as real time passes.
		long offset = local.getTimeInMillis() - System.currentTimeMillis();
		// SimpleTimeZone takes its raw offset as an int of milliseconds. Integer.MAX_VALUE ms is
		// about 24.8 days, which is where the 24-day limit comes from.
		if (Math.abs(offset) >= Integer.MAX_VALUE) {
			throw new IllegalArgumentException("out of a time zone's reach");
		}
		// This replaces the JVM-wide default zone, and nothing here puts the old one back.
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
	}

	/** The notifications shown now. */
	public static List<Notification> notifications() {
		Context context = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The text a notification of NotificationHelper shows. */
	public static String notificationText(Notification notification) {
		// Inflates the notification's RemoteViews into a throwaway FrameLayout parent. This needs
		// a non-null contentView whose layout has R.id.notification_text.
		View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		return ((TextView) view.findViewById(R.id.notification_text)).getText().toString();
	}

	/** Taps the notification and returns the activity it starts. */
	public static Intent tap(Notification notification) throws Exception {
		// Fires the PendingIntent and runs the looper. The started activity is then taken from the
		// shadow application's queue, or null if nothing was started.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Sets the named static fields of an app class (caches, singletons that outlive a test) back to null. */
	public static void clearStatics(Class<?> type, String... fields) throws Exception {
		for (String name : fields) {
			// getDeclaredField finds only fields declared on this class itself. A wrong name
			// throws NoSuchFieldException, and setting null into a primitive field throws
			// IllegalArgumentException.
			java.lang.reflect.Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** The SDK keeps state in statics that outlive a test's application: cached settings, popups and their overlays. */
	public static void resetSdk() {
		// The four cached settings of PrefsSettingsHelper are set to null through Robolectric's
		// ReflectionHelpers.
		for (String field : new String[] { "isActivated", "isQuickAnswerTurnedOn", "isNotificationTurnedOn", "ignoreCallNumber" }) {
			ReflectionHelpers.setStaticField(PrefsSettingsHelper.class, field, null);
		}
		QuickAnswerSettingsHelper.lastPhoneState = null;
		QuickAnswerSettingsHelper.lastIncomingNumber = null;
		ReflectionHelpers.setStaticField(QuickAnswerPopupAnswer.class, "instance", null);
		ReflectionHelpers.setStaticField(QuickAnswerPopupDelete.class, "instance", null);
		QuickAnswerPopupFactory.getQuickAnswerPopupsMap().clear();
		((List<?>) ReflectionHelpers.getStaticField(QuickAnswerPopupFactory.class, "quickAnswerPopupsList")).clear();
		// The loading flag is a boolean, so it is reset to false rather than null.
		ReflectionHelpers.setStaticField(SdkNotificationHelper.class, "loading", false);
	}
}
