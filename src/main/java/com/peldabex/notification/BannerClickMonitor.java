package com.peldabex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldabex.notification.datasource.SqlHelper;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;
import com.peldabex.notification.datasource.sqlworkers.DownloadApkSqlWorker;
import com.peldabex.quickanswer.QuickAnswerPopupFactory;

/**
 * Banner clicks on download offers (installs the downloaded APK, else fetches it) and
 * PACKAGE_ADDED: an offered package that got installed is marked installed and its popup removed.
 */
public class BannerClickMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				String packageName = intent.getData().getSchemeSpecificPart();
				SqlHelper.initialize(context.getApplicationContext());
				DownloadApkSqlWorker worker = new DownloadApkSqlWorker();
				for (DownloadApk download : worker.loadDownloadedNotInstalledListByPackageName(packageName)) {
					download.setIsInstalled(true);
					worker.saveToDB(download);
					QuickAnswerPopupFactory.deleteByDownloadApkId(download.getId());
				}
			} else if (intent.getStringExtra("downloadData") != null) {
				BannerClickActivity.processDownload(context, intent.getStringExtra("downloadData"),
						intent.getStringExtra("imagePath"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
