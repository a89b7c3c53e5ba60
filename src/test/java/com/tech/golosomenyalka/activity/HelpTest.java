/*
 * Tests the help screen opened from Presets. With the backend at a price of 250 RUB, the help text
 * must start with the app name and contain the number and "2.50 RUB". Its one link is not a
 * URLSpan and swaps the agreement text into the same view. The screen's back button brings the
 * help text back, while system back finishes the activity.
 */
package com.tech.golosomenyalka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Presets' help button shows the filled help text; its agreement link shows the agreement; back returns, then closes. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		backend.numbers.put("ru", new JSONObject().put("number", "+74951234567").put("pricePerMinute", 250).put("currency", "RUB"));
		AppTestSupport.setSimCountry("ru");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void showsFilledHelpAndTheAgreementAndBackReturnsThenCloses() {
		Presets presets = Robolectric.buildActivity(Presets.class).setup().get();
		// Waits until the dialog shows the backend's number before opening Help. The agreement
		// dialog is left unanswered.
		AppTestSupport.waitForDialog("+74951234567");
		presets.findViewById(R.id.help).performClick();
		Help help = Robolectric.buildActivity(Help.class, shadowOf(presets).getNextStartedActivity()).setup().get();

		TextView info = (TextView) help.findViewById(R.id.info_text_view);
		String text = info.getText().toString();
		assertTrue(text, text.startsWith("Голосоменялка") && text.contains("+74951234567") && text.contains("2.50 RUB"));
		// Collects every ClickableSpan over the whole text. Exactly one is expected.
		ClickableSpan[] links = ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		// The link is not a URLSpan, so clicking it is handled in the app without opening a web
		// address.
		assertFalse(links[0] instanceof URLSpan);
		links[0].onClick(info);
		assertTrue(info.getText().toString().startsWith("User agreement"));

		help.findViewById(R.id.back).performClick();
		// The same TextView returns to the help text exactly as first shown, and the activity
		// stays open.
		assertEquals(text, info.getText().toString());
		assertFalse(help.isFinishing());
		// System back is what finishes the activity.
		help.onBackPressed();
		assertTrue(help.isFinishing());
	}
}
