/*
 * Runs the update path with a backend that serves version 3.13 and a file to download. After the
 * agreement, the update dialog blocks the app by storing blocked and new_version, then downloads
 * the file and compares its signature with the installed app's. A match starts the installer;
 * anything else shows an error toast and removes the file. Later starts while blocked ask about
 * the update again. checkForUpdate unblocks when the backend's version is not newer, is missing,
 * or the device is offline. The UpdateHelper singleton is cleared for each test so no instance
 * carries over.
 */
package com.tech.golosomenyalka.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.LogoActivity;
import com.tech.golosomenyalka.activity.Presets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;

/** The update check after the agreement and on later starts, the blocked app, the APK download and its signature check. */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

	/**
	 * Plain bytes rather than a real archive. After a download, the file is compared with them
	 * byte for byte.
	 */
	private static final byte[] APK = "an APK as served".getBytes(StandardCharsets.UTF_8);
	private BackendServer backend;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the app uses, so the test reads blocked, new_version and
	 * first_start directly.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("voicechanger", 0);
	private File apk;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		backend.numbers.put("ru", new JSONObject().put("number", "+74951234567").put("pricePerMinute", 15).put("currency", "RUB"));
		backend.version = "3.13";
		backend.href = backend.url("/update/voicechanger.apk");
		backend.files.put("/update/voicechanger.apk", APK);
		AppTestSupport.setSimCountry("ru");
		// Clears the static singleton, so getInstance creates a new helper inside this test.
		AppTestSupport.clearStatics(UpdateHelper.class, "updateHelper");
		// The download path checked after every attempt.
		apk = new File(Environment.getExternalStorageDirectory(), "voicechanger/voicechanger.apk");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void agreementFindsNewerVersionBlocksRemovesAnUnverifiedApkAndLaterStartsAskAgain() {
		Presets presets = Robolectric.buildActivity(Presets.class).setup().get();
		AppTestSupport.click(AppTestSupport.waitForDialog("+74951234567"), R.id.alert_button);
		// OK in the update dialog blocks the app and starts the download.
		AppTestSupport.click(AppTestSupport.waitForDialog(context.getString(R.string.update_found)), R.id.alert_button);
		assertTrue(prefs.getBoolean("blocked", false));
		assertEquals("3.13", prefs.getString("new_version", null));

		// The served bytes are no APK signed like the app: error toast, file removed, nothing installed.
		waitForToast(R.string.download_error);
		assertFalse(apk.exists());
		assertNull(shadowOf(presets).getNextStartedActivity());

		// A later start while blocked skips the number lookup and asks again; No closes the app.
		presets = Robolectric.buildActivity(Presets.class).setup().get();
		AppTestSupport.click(AppTestSupport.waitForDialog(context.getString(R.string.update_found)), R.id.alert_button_cancel);
		// Across both starts only one lookup was sent but two update checks, so a blocked start
		// skips the lookup.
		assertEquals(1, requests("numberUpdate"));
		assertEquals(2, requests("appUpdate"));
		assertTrue(presets.isFinishing());
		// Pressing No finishes Presets and leaves through LogoActivity with the exit extra set.
		assertTrue(shadowOf(presets).getNextStartedActivity().getBooleanExtra(LogoActivity.INTENT_EXTRA_EXIT, false));
	}

	@Test
	public void onlyAnApkSignedLikeTheInstalledAppIsInstalled() throws Exception {
		// With first_start already true there is no agreement dialog, so update's first dialog is
		// the update dialog.
		prefs.edit().putBoolean("first_start", true).commit();
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		// Robolectric's installed app has no certificate: give it one to compare against.
		Signature appSignature = new Signature("3082010a0282010100c0ffee");
		// The installed package gets a signature list that downloaded archives are compared
		// against.
		packages.getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[] {appSignature};

		// An archive signed differently gives the error toast and leaves no file.
		update(archive(new Signature("3082010a0282010100bad0")));
		waitForToast(R.string.download_error);
		assertFalse(apk.exists());

		update(archive(appSignature));
		// The download runs in the background, and the install intent is started on the
		// application, so the test polls the application's started activities.
		AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets the downloaded file's URI and the package-archive MIME type, and the
		// file holds exactly the served bytes.
		assertEquals(Uri.fromFile(apk), install.getData());
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void newerVersionBlocksSameOlderMissingOrOfflineUnblocks() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// setActivity is called before getInstance, the order this test follows.
		Helper.setActivity(activity);
		UpdateHelper helper = UpdateHelper.getInstance(activity);
		// Served 3.13 counts as newer, so the check returns true.
		assertTrue(helper.checkForUpdate());
		helper.blockApplication();
		apk.getParentFile().mkdirs();
		// A blocked state and a downloaded file are put in place so the next check can be seen
		// clearing both.
		Files.write(apk.toPath(), APK);

		backend.version = "3.12";
		// A 3.12 answer returns false and removes blocked, new_version and the file.
		assertFalse(helper.checkForUpdate());
		assertFalse(prefs.contains("blocked") || prefs.contains("new_version"));
		assertFalse(apk.exists());

		backend.version = "3.11";
		assertFalse(helper.checkForUpdate());
		// With no version served, the check returns false.
		backend.version = null;
		assertFalse(helper.checkForUpdate());
		backend.version = "3.13";
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Offline, even a newer served version gives false.
		assertFalse(helper.checkForUpdate());
	}

	/**
	 * A later start finds the newer version and OK downloads it. Robolectric's package manager can't read
	 * signatures from an archive, so it is told what getPackageArchiveInfo gives for the download path.
	 */
	private void update(PackageInfo archive) {
		// The archive info is registered under the absolute download path, so it must match the
		// path the helper reads.
		shadowOf(context.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		Robolectric.buildActivity(Presets.class).setup();
		AppTestSupport.click(AppTestSupport.waitForDialog(context.getString(R.string.update_found)), R.id.alert_button);
	}

	private PackageInfo archive(Signature signature) {
		PackageInfo archive = new PackageInfo();
		archive.packageName = context.getPackageName();
		// Same package name as the installed app, so only the signature differs between the two
		// archives.
		archive.signatures = new Signature[] {signature};
		return archive;
	}

	private static void waitForToast(int text) {
		String expected = RuntimeEnvironment.getApplication().getString(text);
		// The toast is shown after an asynchronous download, so the latest toast text is polled
		// until it matches.
		AppTestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Counts every logged request whose "request" field equals name; a request without that field
	 * counts as "" and never matches.
	 */
	private int requests(String name) {
		int count = 0;
		for (JSONObject request : backend.received) {
			count += name.equals(request.optString("request")) ? 1 : 0;
		}
		return count;
	}
}
