/*
 * onCreate reads the banner's extras, picks one action in a fixed order and finishes straight away
 * in every case. Only a download offer leaves work behind. A separate thread fetches the APK
 * through FileLoader, records it with DownloadApkSqlWorker and shows an install popup through
 * VoicechangerBackgroundService.showPopup. BannerClickMonitor later looks up the stored row by
 * link or package name.
 */
package com.peldabex.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.peldabex.InstallApkHelper;
import com.peldabex.VoicechangerBackgroundService;
import com.peldabex.notification.datasource.SqlHelper;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;
import com.peldabex.notification.datasource.jsonworkers.DownloadApkJsonWorker;
import com.peldabex.notification.datasource.sqlworkers.DownloadApkSqlWorker;
import com.peldabex.quickanswer.NotifyInfo;
import com.peldabex.quickanswer.NotifyInfoType;
import com.peldabex.quickanswer.QuickAnswerPopup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A banner of the SDK notification was clicked: the "voicechanger" banner opens the app, an
 * installed package is launched, a link is viewed, a download offer is fetched and offered.
 */
public class BannerClickActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order of precedence: download data comes first, then the app's own banner, then an
		// installed package, then a link. With none of these the activity just closes.
		Intent intent = getIntent();
		String downloadData = intent.getStringExtra("downloadData");
		String link = intent.getStringExtra("link");
		String packageName = intent.getStringExtra("packageName");
		String bannerId = intent.getStringExtra("bannerId");
		// Any failure, such as malformed download JSON, is only logged, so finish() below still
		// runs.
		try {
			if (downloadData != null) {
				processDownload(this, downloadData, intent.getStringExtra("imagePath"));
			} else if ("voicechanger".equals(bannerId) || "voicechanger".equals(link)) {
				// the app's receiver of JOKE_BROADCAST opens its voice changer
				Intent appIntent = new Intent(QuickAnswerPopup.JOKE_BROADCAST);
				appIntent.setPackage(getPackageName());
				appIntent.putExtra(QuickAnswerPopup.INTENT_EXTRA_BANNER_CLICK, true);
				sendBroadcast(appIntent);
			} else if (packageName != null && InstallApkHelper.isAppInstalled(packageName, this)) {
				launchPackage(this, packageName);
			} else if (link != null) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(viewIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	private static void launchPackage(Context context, String packageName) {
		// This is null when the package has no launcher activity, and the click then does nothing.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launchIntent != null) {
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		}
	}

	/**
	 * An installed offer is launched. Otherwise the APK is downloaded in the background, stored as
	 * downloaded and offered in an APP_INSTALLED popup.
	 */
	private static void processDownload(Context context, String downloadData, String imagePath) throws JSONException {
		// The thread outlives this finishing activity, so it holds only the application context.
		final Context appContext = context.getApplicationContext();
		// SqlHelper must be set up before DownloadApkSqlWorker uses it on the thread below.
		SqlHelper.initialize(appContext);
		final DownloadApk download = new DownloadApkJsonWorker().loadFromJson(new JSONObject(downloadData));
		if (imagePath != null)
			download.setImagePath(imagePath);

		if (InstallApkHelper.isAppInstalled(download.getPackageName(), appContext)) {
			launchPackage(appContext, download.getPackageName());
			return;
		}

		// The download is blocking network I/O, so it runs off the main thread; the activity may
		// have finished by then.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileLoader loader = new FileLoader();
					loader.addListener(new IFileLoaderListener() {
						@Override
						public void progress(int allSize, int progress) {
						}

						@Override
						public void finished(String fileName) {
							// Called after the temporary file has been renamed, so the path names
							// the complete APK.
							download.setDownloadedFilePath(fileName);
						}
					});
					// Throws on any failure, which skips both the save and the popup; a row is
					// stored only after a finished download.
					loader.DownloadFromUrl(download.getLink(), download.getProgressHeader(), download.getRandomFileName(), appContext);
					download.setIsDownloaded(true);
					// This row, with isDownloaded set, is the one BannerClickMonitor queries for
					// later.
					new DownloadApkSqlWorker().saveToDB(download);

					NotifyInfo notifyInfo = new NotifyInfo();
					notifyInfo.type = NotifyInfoType.APP_INSTALLED;
					// The popup shows the offer's header in the place of a phone number.
					notifyInfo.phone = download.getHeader();
					notifyInfo.body = download.getShortDescription();
					notifyInfo.time = new Date().getTime();
					notifyInfo.downloadApk = download;
					VoicechangerBackgroundService.showPopup(appContext, notifyInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
