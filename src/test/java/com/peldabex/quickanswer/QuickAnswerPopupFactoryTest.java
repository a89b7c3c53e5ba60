/*
 * Shows popups directly through QuickAnswerPopupFactory.showPopup using hand-built NotifyInfo
 * records, and reads the factory's shared map keyed by phone number. The first test checks that a
 * second info for the same number joins its existing popup. It also checks that a fifth number
 * evicts the oldest popup, leaving four at positions 0 to 3. The second test opens the answer
 * panel by tapping a popup and reads the thread's message views, expecting a time header before
 * each new minute. resetSdk in setUp clears the popups between tests.
 */
package com.peldabex.quickanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldabex.R;
import com.tech.golosomenyalka.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The rules the popups rest on: one popup per number, at most four (the oldest goes), the thread's time headers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickAnswerPopupFactoryTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.resetSdk();
	}

	@Test
	public void onePopupPerNumberAndAtMostFourTheOldestGoingFirst() {
		Map<String, QuickAnswerPopup> popups = QuickAnswerPopupFactory.getQuickAnswerPopupsMap();
		show("+7900000001", "a", 1000, NotifyInfoType.SMS_INCOMING);
		show("+7900000001", "b", 2000, NotifyInfoType.CALL_INCOMING);
		assertEquals(1, popups.size());
		assertEquals(2, popups.get("+7900000001").getNotifyInfoList().size());

		// Numbers 2 to 5 make five popups in all, so number 1, shown first, is removed and the
		// rest shift down. Number 2 ends at position 0 and number 5 at position 3.
		for (int i = 2; i <= 5; i++) {
			show("+790000000" + i, "c", 3000, NotifyInfoType.SMS_INCOMING);
		}
		assertEquals(4, popups.size());
		assertFalse(popups.containsKey("+7900000001"));
		assertEquals(0, popups.get("+7900000002").getPosition());
		assertEquals(3, popups.get("+7900000005").getPosition());
	}

	@Test
	public void theThreadShowsATimeHeaderWhenTheMinuteChangesOrOverAMinutePasses() {
		// 10:00:05 and 10:00:50 share a minute, 10:01:01 starts the next one, and 11:01:30 comes
		// an hour later. That gives three headers among four messages, seven views in all.
		show("+7900000009", "first", at(10, 0, 5), NotifyInfoType.SMS_INCOMING);
		show("+7900000009", "same minute", at(10, 0, 50), NotifyInfoType.SMS_INCOMING);
		show("+7900000009", "next minute", at(10, 1, 1), NotifyInfoType.SMS_INCOMING);
		show("+7900000009", "an hour on", at(11, 1, 30), NotifyInfoType.CALL_INCOMING);
		QuickAnswerPopup popup = QuickAnswerPopupFactory.getQuickAnswerPopupsMap().get("+7900000009");
		long now = SystemClock.uptimeMillis();
		// The inner view is private, so it is read by reflection. A down followed by an up on it
		// opens the answer panel.
		View inner = (View) ReflectionHelpers.getField(popup, "popupViewInner");
		inner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		inner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();

		// The answer panel is fetched as one instance per app, and its text place holds headers
		// and messages in display order.
		ViewGroup thread = (ViewGroup) ReflectionHelpers.getField(QuickAnswerPopupAnswer.getInstance(app), "popupAnswerTextPlace");
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < thread.getChildCount(); i++) {
			texts.add(((TextView) thread.getChildAt(i).findViewById(R.id.message)).getText().toString());
		}
		assertEquals(7, texts.size());
		assertTrue(texts.get(0).contains("10:00"));
		assertEquals(List.of("first", "same minute"), texts.subList(1, 3));
		assertTrue(texts.get(3).contains("10:01"));
		assertEquals("next minute", texts.get(4));
		assertTrue(texts.get(5).contains("11:01"));
		assertEquals("an hour on", texts.get(6));
	}

	private void show(String phone, String body, long time, NotifyInfoType type) {
		NotifyInfo info = new NotifyInfo();
		info.phone = phone;
		info.body = body;
		info.time = time;
		info.type = type;
		QuickAnswerPopupFactory.showPopup(app, info);
	}

	/** A time on a fixed past day, in the zone the thread reads it in. */
	private static long at(int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		// clear() resets every field, including milliseconds, so each call gives the same value
		// for the same arguments.
		calendar.clear();
		calendar.set(2020, Calendar.MARCH, 10, hour, minute, second);
		return calendar.getTimeInMillis();
	}
}
