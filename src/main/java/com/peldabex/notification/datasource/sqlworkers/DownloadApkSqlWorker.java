/*
 * Reads the download table through SqlHelper and builds DownloadApk objects with the base worker's
 * cursor mapping. Both public lookups share one query that keeps only rows that are downloaded but
 * not yet installed. Saving goes through the inherited saveToDB.
 */
package com.peldabex.notification.datasource.sqlworkers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldabex.notification.datasource.SqlHelper;
import com.peldabex.notification.datasource.SqlHelper.DownloadApkFields;
import com.peldabex.notification.datasource.dataobjects.BaseDataObject;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;

import java.util.ArrayList;
import java.util.List;

public class DownloadApkSqlWorker extends BaseSqlWorker {

  public DownloadApkSqlWorker() {
    super(SqlHelper.TABLE_DOWNLOAD_APK);
  }

  @Override
  public BaseDataObject createFromCursor(Cursor cursor) {
    DownloadApk downloadApk = new DownloadApk();
    initDataObjectFromCursor(downloadApk, cursor);
    return downloadApk;
  }

  public List<DownloadApk> loadDownloadedNotInstalledListByLink(String link) {
    return loadDownloadedNotInstalledList(DownloadApkFields.link, link);
  }

  public List<DownloadApk> loadDownloadedNotInstalledListByPackageName(String packageName) {
    return loadDownloadedNotInstalledList(DownloadApkFields.packageName, packageName);
  }

  /**
   * The column name is formatted in from the enum, while the value is a bound ? argument, so any
   * link or package text is matched literally. Rows come in ascending id order. Any error is
   * logged and returns the rows read so far.
   */
  private List<DownloadApk> loadDownloadedNotInstalledList(DownloadApkFields field, String value) {
    List<DownloadApk> result = new ArrayList<DownloadApk>();
    SQLiteDatabase db = null;
    Cursor c = null;

    try {
      db = SqlHelper.getInstance().getReadableDatabase();

      c = db.query(tableName, null,
        String.format("`%s` = ? AND `%s` = 1 AND `%s` = 0", field, DownloadApkFields.isDownloaded, DownloadApkFields.isInstalled),
        new String[] { value }, null, null, DownloadApkFields.id.toString());

      // With no matching rows, isAfterLast is already true and the loop does not run.
      c.moveToFirst();

      while (!c.isAfterLast()) {
        result.add((DownloadApk) createFromCursor(c));
        c.moveToNext();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (c != null) {
        c.close();
      }

      if (db != null) {
        db.close();
      }
    }

    return result;
  }
}
