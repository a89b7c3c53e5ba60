package com.peldabex.notification.datasource.sqlworkers;

import static org.junit.Assert.assertEquals;

import com.peldabex.notification.datasource.SqlHelper;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The download table: only rows downloaded and not yet installed are found, by link or by package. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadApkSqlWorkerTest {

	@Test
	public void findsOnlyDownloadedNotInstalledRows() {
		// SqlHelper must be initialized with a context before the worker touches the table.
		SqlHelper.initialize(RuntimeEnvironment.getApplication());
		DownloadApkSqlWorker worker = new DownloadApkSqlWorker();
		long wanted = save(worker, "http://h/a.apk", "com.a", true, false, "/files/a1.apk");
		save(worker, "http://h/a.apk", "com.a", false, false, "");
		save(worker, "http://h/a.apk", "com.a", true, true, "/files/a2.apk");
		save(worker, "http://h/b.apk", "com.b", true, false, "/files/b1.apk");

		// The lookup skips the undownloaded row, the installed row and the other link's row.
		List<DownloadApk> byLink = worker.loadDownloadedNotInstalledListByLink("http://h/a.apk");
		assertEquals(1, byLink.size());
		assertEquals(wanted, byLink.get(0).getId());
		assertEquals("/files/a1.apk", byLink.get(0).getDownloadedFilePath());
		List<DownloadApk> byPackage = worker.loadDownloadedNotInstalledListByPackageName("com.a");
		assertEquals(1, byPackage.size());
		assertEquals(wanted, byPackage.get(0).getId());
	}

	/**
	 * Fills a DownloadApk from the arguments and returns the row id from saveToDB, which the test
	 * compares against the lookup results.
	 */
	private static long save(DownloadApkSqlWorker worker, String link, String packageName, boolean downloaded, boolean installed, String path) {
		DownloadApk download = new DownloadApk();
		download.setLink(link);
		download.setPackageName(packageName);
		download.setIsDownloaded(downloaded);
		download.setIsInstalled(installed);
		download.setDownloadedFilePath(path);
		return worker.saveToDB(download);
	}
}
