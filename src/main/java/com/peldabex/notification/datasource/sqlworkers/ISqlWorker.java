/*
 * Implemented by DownloadApkSqlWorker to build a DownloadApk from the cursor's current row.
 */
package com.peldabex.notification.datasource.sqlworkers;

import android.database.Cursor;

import com.peldabex.notification.datasource.dataobjects.BaseDataObject;

public interface ISqlWorker {
  BaseDataObject createFromCursor(Cursor cursor);
}
