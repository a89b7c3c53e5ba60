/*
 * Drives the SDK notification from end to end. A local BackendServer serves banner images and an
 * APK, a mocked call log supplies recent numbers, and banner definitions are written straight into
 * the SDK's banner JSON file. The tests turn the notification on and wait for its row to fill.
 * They then inflate its RemoteViews and click its elements, following each PendingIntent through
 * RecallActivity or BannerClickActivity to the intent that activity starts. The SIM country is set
 * to ru and the SDK is reset before each test, so country matching and popup state always start
 * the same.
 */
package com.peldabex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldabex.R;
import com.peldabex.VoicechangerBackgroundService;
import com.peldabex.VoicechangerSdkHelper;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;
import com.peldabex.notification.datasource.sqlworkers.DownloadApkSqlWorker;
import com.peldabex.quickanswer.NotifyInfoType;
import com.peldabex.quickanswer.QuickAnswerPopup;
import com.peldabex.quickanswer.QuickAnswerPopupFactory;
import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.activity.Presets;
import com.tech.golosomenyalka.activity.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/** The notification switch shows recent calls and banners; a number recalls, a banner opens its target. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkNotificationHelperTest {

	/**
	 * Opaque ARGB colors, so the center pixel read back from a banner image tells which served PNG
	 * it came from.
	 */
	private static final int RED = 0xFFFF0000;
	private static final int BLUE = 0xFF0000FF;

	private Application app;
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		backend = new BackendServer();
		backend.files.put("/banners/voicechanger_mdpi.png", png(RED));
		backend.files.put("/banners/site_mdpi.png", png(BLUE));
		AppTestSupport.setSimCountry("ru");
		AppTestSupport.resetSdk();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void notificationSwitchShowsRecentCallsAndBannersThatOpenTheirTargets() throws Exception {
		// The first number is the one later passed to init and is not listed. +79160000001 appears
		// only once, and +79160000004 is past the numbers shown.
		callLog("+74951234567", "+79160000001", "+79160000002", "+79160000001", "+79160000003", "+79160000004");
		VoicechangerSdkHelper.init("+74951234567", app);
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.findViewById(com.tech.golosomenyalka.R.id.checkbox_turn_on_notification).performClick();

		// The row fills in the background, so the test polls until all five items are present.
		AppTestSupport.waitFor(() -> names().size() == 5);
		// three numbers fit beside two banners on a 320dp screen
		assertEquals(List.of("+79160000001", "+79160000002", "+79160000003", "Голосоменялка", "Наш сайт"), names());
		// FLAG_ONGOING_EVENT marks the notification as ongoing, so the user cannot dismiss it.
		assertTrue((shadowOf(manager()).getNotification(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		ViewGroup row = row();
		// Children 3 and 4 are the banners, and their center pixels show which image each one
		// downloaded.
		assertEquals(RED, pixel(row.getChildAt(3)));
		assertEquals(BLUE, pixel(row.getChildAt(4)));

		// Clicking the second number starts RecallActivity, which then starts an ACTION_CALL for
		// that number.
		Intent call = startedBy(click(row.getChildAt(1)), RecallActivity.class);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("+79160000002", call.getData().getSchemeSpecificPart());

		Intent presets = startedBy(click(row.getChildAt(3)), BannerClickActivity.class);
		assertEquals(Presets.class.getName(), presets.getComponent().getClassName());
		assertTrue(presets.getBooleanExtra(Presets.INTENT_EXTRA_BANNER_CLICK, false));

		Intent view = startedBy(click(row.getChildAt(4)), BannerClickActivity.class);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// With the SIM country set to ru, the site link carries lang=ru.
		assertEquals("http://127.0.0.1:8089/site?lang=ru", view.getDataString());
	}

	@Test
	public void bannersAreChosenByPriorityAndSimCountryWithTheDefaultAsFallback() throws Exception {
		// Priority orders the banners, with 0 first. Each banner shows its RU entry if it has one,
		// otherwise its DEFAULT entry. "elsewhere" has only a UA entry and does not appear.
		// "first" therefore shows its default text and "second" its ru text, while "late", ranked
		// third, is not among the two items shown.
		bannerFile(new JSONObject()
				.put("late", banner(2, country("DEFAULT", "late"), country("RU", "late ru")))
				.put("first", banner(0, country("DEFAULT", "first default"), country("UA", "first ua")))
				.put("elsewhere", banner(1, country("UA", "elsewhere ua")))
				.put("second", banner(1, country("RU", "second ru"), country("DEFAULT", "second default"))));
		VoicechangerBackgroundService.turnNotificationOn(app);
		AppTestSupport.waitFor(() -> names().size() == 2);
		assertEquals(List.of("first default", "second ru"), names());
	}

	@Test
	public void anOfferIsDownloadedAndOfferedThenInstalledFromTheNotification() throws Exception {
		// The local server returns three bytes for this link, so a stored file of length 3 shows
		// that the whole download was saved.
		String link = backend.url("/apk/game.apk");
		backend.files.put("/apk/game.apk", new byte[] { 1, 2, 3 });
		JSONObject download = new JSONObject().put("packageName", "com.example.game").put("link", link)
				.put("header", "Game").put("shortDescription", "A good game");
		// A country entry that carries a download object turns the banner into an install offer
		// for that package.
		bannerFile(new JSONObject().put("game", banner(0, country("DEFAULT", "Game").put("download", download))));
		VoicechangerBackgroundService.turnNotificationOn(app);
		AppTestSupport.waitFor(() -> names().size() == 1);

		// The first click opens BannerClickActivity. Running it downloads the APK and shows a
		// popup keyed by the header, holding an APP_INSTALLED entry.
		Intent offer = click(row().getChildAt(0));
		assertEquals(BannerClickActivity.class.getName(), offer.getComponent().getClassName());
		Robolectric.buildActivity(BannerClickActivity.class, offer).setup();
		AppTestSupport.waitFor(() -> QuickAnswerPopupFactory.getQuickAnswerPopupsMap().containsKey("Game"));
		QuickAnswerPopup popup = QuickAnswerPopupFactory.getQuickAnswerPopupsMap().get("Game");
		assertEquals(NotifyInfoType.APP_INSTALLED, popup.getNotifyInfoList().get(0).type);
		// The download is recorded as downloaded and not yet installed, which is exactly what this
		// lookup returns.
		List<DownloadApk> stored = new DownloadApkSqlWorker().loadDownloadedNotInstalledListByLink(link);
		assertEquals(1, stored.size());
		File apk = new File(stored.get(0).getDownloadedFilePath());
		assertEquals(3, apk.length());

		// Rebuilding the notification after the download turns the same banner's click into an
		// install intent for the stored file.
		SdkNotificationHelper.updateNotification(app);
		Intent install = click(row().getChildAt(0));
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());

		// Installing the package and broadcasting PACKAGE_ADDED lets BannerClickMonitor clear the
		// pending download and remove the popup.
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		shadowOf(app.getPackageManager()).installPackage(game);
		// Robolectric registers manifest filters without their <data>, so the system's broadcast names its receiver
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"))
				.setClass(app, BannerClickMonitor.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new DownloadApkSqlWorker().loadDownloadedNotInstalledListByLink(link).isEmpty());
		assertFalse(QuickAnswerPopupFactory.getQuickAnswerPopupsMap().containsKey("Game"));
	}

	/**
	 * Clicks the element, runs the main looper so its PendingIntent fires, and returns the next
	 * activity intent that was started.
	 */
	private Intent click(View element) {
		element.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Runs the activity the notification started and returns what it started in turn. */
	private Intent startedBy(Intent intent, Class<? extends Activity> activity) {
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		Activity started = Robolectric.buildActivity(activity, intent).setup().get();
		// The trampoline activity must finish itself once it has started its target.
		assertTrue(started.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private void bannerFile(JSONObject banners) throws Exception {
		// Writes the banners to the file FileLoader resolves for the SDK's banner list, so turning
		// the notification on shows them.
		try (FileOutputStream out = new FileOutputStream(FileLoader.getFileByName(app, "peldabex_sdk_banners_2.json", false))) {
			out.write(banners.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject banner(int priority, JSONObject... countries) throws Exception {
		// A banner is a priority plus a data array of entries, one per country.
		return new JSONObject().put("priority", priority).put("data", new JSONArray(Arrays.asList(countries)));
	}

	private JSONObject country(String country, String text) throws Exception {
		// Every entry uses the blue site image, since these tests compare names rather than
		// pixels.
		return new JSONObject().put("country", country).put("text", text)
				.put("images", new JSONObject().put("mdpi", backend.url("/banners/site_mdpi.png")));
	}

	private static int pixel(View element) {
		// Reads the center pixel of the bitmap in the element's image view.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) element.findViewById(R.id.image)).getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private NotificationManager manager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ViewGroup row() {
		Notification notification = shadowOf(manager()).getNotification(0);
		// Before the notification is posted there is no row. An empty layout makes names() return
		// an empty list, so waitFor keeps polling.
		if (notification == null) {
			return new FrameLayout(app);
		}
		// Inflates the notification's RemoteViews into real views so they can be read and clicked.
		View view = notification.contentView.apply(app, new FrameLayout(app));
		return (ViewGroup) view.findViewById(R.id.notifications);
	}

	private List<String> names() {
		ViewGroup row = row();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			// Every child of the row, whether a number or a banner, holds its label in R.id.name.
			names.add(((TextView) row.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	private void callLog(String... numbers) {
		// Registers a call-log provider through AppTestSupport whose cursor has only the NUMBER
		// column, with rows in the order given.
		AppTestSupport.provide(CallLog.AUTHORITY, Collections.singletonMap(CallLog.Calls.CONTENT_URI, () -> {
			MatrixCursor cursor = new MatrixCursor(new String[] { CallLog.Calls.NUMBER });
			for (String number : numbers) {
				cursor.addRow(new Object[] { number });
			}
			return (Cursor) cursor;
		}));
	}

	/**
	 * An 8x8 PNG of a single color, compressed losslessly so that the pixel read back is exactly
	 * that color.
	 */
	static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
