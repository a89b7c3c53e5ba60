/*
 * Handles two kinds of broadcast and keeps the download table in step with them. Both paths set up
 * SqlHelper before DownloadApkSqlWorker queries it. Both act on rows that BannerClickActivity
 * stored after a finished download.
 */
package com.peldabex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldabex.InstallApkHelper;
import com.peldabex.notification.datasource.SqlHelper;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;
import com.peldabex.notification.datasource.jsonworkers.DownloadApkJsonWorker;
import com.peldabex.notification.datasource.sqlworkers.DownloadApkSqlWorker;
import com.peldabex.quickanswer.QuickAnswerPopupFactory;

import org.json.JSONObject;

import java.util.List;

/**
 * Banner clicks on a downloaded, not installed offer install its APK. PACKAGE_ADDED: an offered
 * package that got installed is marked installed and its popup removed.
 */
public class BannerClickMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Failures are only logged, and the broadcast is then dropped.
		try {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				// The data of PACKAGE_ADDED is a package: URI, whose scheme-specific part is the
				// package name.
				String packageName = intent.getData().getSchemeSpecificPart();
				SqlHelper.initialize(context.getApplicationContext());
				DownloadApkSqlWorker worker = new DownloadApkSqlWorker();
				// Every matching row is updated, so several stored downloads of one package are
				// all marked installed.
				for (DownloadApk download : worker.loadDownloadedNotInstalledListByPackageName(packageName)) {
					download.setIsInstalled(true);
					worker.saveToDB(download);
					QuickAnswerPopupFactory.deleteByDownloadApkId(download.getId());
				}
			} else if (intent.getStringExtra("downloadData") != null) {
				SqlHelper.initialize(context.getApplicationContext());
				DownloadApk download = new DownloadApkJsonWorker().loadFromJson(new JSONObject(intent.getStringExtra("downloadData")));
				// The offer is matched by its link. Rows come in ascending id order, so with
				// several matches the lowest id is installed.
				List<DownloadApk> downloaded = new DownloadApkSqlWorker().loadDownloadedNotInstalledListByLink(download.getLink());
				if (downloaded.size() > 0)
					InstallApkHelper.installApk(downloaded.get(0).getDownloadedFilePath(), context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
