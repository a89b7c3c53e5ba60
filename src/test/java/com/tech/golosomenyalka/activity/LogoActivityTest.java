/*
 * Follows the path from the launcher to Presets and back out. A launcher intent to LogoActivity
 * starts Presets and finishes itself. Presets waits for the agreement dialog showing the backend's
 * number, and a screenshot of the screen is saved to target/presets.png. Declining the agreement
 * finishes Presets and starts LogoActivity with the exit extra, which then finishes without
 * starting anything. Native graphics mode makes the screenshot real pixels.
 */
package com.tech.golosomenyalka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/** The launcher opens Presets; declining the agreement closes the app through LogoActivity's exit extra. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoActivityTest {

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		// A price of 15 per minute in RUB. Only the number is checked here.
		backend.numbers.put("ru", new JSONObject().put("number", "+74951234567").put("pricePerMinute", 15).put("currency", "RUB"));
		AppTestSupport.setSimCountry("ru");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void launcherOpensPresetsAndExitExtraClosesTheApp() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(Presets.class.getName(), next.getComponent().getClassName());
		// LogoActivity finishes itself as soon as it has started Presets.
		assertTrue(logo.isFinishing());

		Presets presets = Robolectric.buildActivity(Presets.class, next).setup().get();
		Dialog agreement = AppTestSupport.waitForDialog("+74951234567");
		saveScreenshot(presets.getWindow().getDecorView(), new File("target/presets.png"));

		// Cancelling the agreement dialog must both finish Presets and start LogoActivity with
		// INTENT_EXTRA_EXIT set to true.
		AppTestSupport.click(agreement, R.id.alert_button_cancel);
		assertTrue(presets.isFinishing());
		Intent exit = shadowOf(presets).getNextStartedActivity();
		assertTrue(exit.getBooleanExtra(LogoActivity.INTENT_EXTRA_EXIT, false));
		LogoActivity closing = Robolectric.buildActivity(LogoActivity.class, exit).setup().get();
		assertTrue(closing.isFinishing());
		// The LogoActivity that gets the exit extra finishes and starts nothing.
		assertNull(shadowOf(closing).getNextStartedActivity());
	}

	private static void saveScreenshot(View root, File file) throws Exception {
		// The decor view is measured and laid out at an exact 480x800 so that it has a size and
		// positions before it is drawn into the same-sized bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates the target directory if it is missing. The path always has a parent here.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
