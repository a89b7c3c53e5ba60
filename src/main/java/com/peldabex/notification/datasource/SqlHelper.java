/*
 * Creates and holds the app's SQLite database, which has one table of download entries and is
 * reached through a single process-wide instance. initialize must run before getInstance, which
 * otherwise throws. The table's column names are spelled from the DownloadApkFields constants. Any
 * schema version change drops the table and recreates it empty.
 */
package com.peldabex.notification.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelper extends SQLiteOpenHelper {
  private static final String TAG = SqlHelper.class.getSimpleName();
  /**
   * Stays null until initialize runs, and a later initialize call replaces the earlier instance.
   */
  private static SqlHelper instance = null;
  private static final int DATABASE_VERSION = 1;
  private static final String DATABASE_NAME = "peldabex.db";

  public static final String TABLE_DOWNLOAD_APK = "download";

  public static void initialize(Context context) {
    instance = new SqlHelper(context);
  }

  public static synchronized SqlHelper getInstance() {
    if(instance == null){
      throw new IllegalStateException("SqlHelper initialize must have been called, but have not");
    }
    return instance;
  }

  /**
   * Each constant's name is used as a column name and matches a field of DownloadApkData one for
   * one, because BaseSqlWorker pairs columns and fields by name through reflection; renaming
   * either side breaks reads and writes.
   */
  public enum DownloadApkFields {
    id, packageName, link, progressHeader, header, shortDescription, longDescription, hasMoreButton, moreButtonText, moreButtonLink, isDownloaded, isInstalled, downloadedFilePath, imagePath
  }

  /**
   * Returns the constants' names in declaration order; for DownloadApkFields the first two entries
   * are "id" and "packageName".
   */
  private static <T extends Enum<T>> String[] getFieldsStringArray(T[] values) {
    String[] valueStringList = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      valueStringList[i] = values[i].toString();
    }

    return valueStringList;
  }

  private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
  /**
   * The boolean flags are integer columns that default to 0, so a row inserted without them reads
   * back as false.
   */
  private static final String CREATE_TABLE_SEND =
    "CREATE TABLE " + TABLE_DOWNLOAD_APK +" ( "
      + DownloadApkFields.id +" integer primary key autoincrement, "
      + DownloadApkFields.packageName +" text, "
      + DownloadApkFields.link +" text, "
      + DownloadApkFields.progressHeader +" text, "
      + DownloadApkFields.header +" text, "
      + DownloadApkFields.shortDescription +" text, "
      + DownloadApkFields.longDescription +" text, "
      + DownloadApkFields.hasMoreButton + " integer DEFAULT '0', "
      + DownloadApkFields.moreButtonText + " text, "
      + DownloadApkFields.moreButtonLink + " text, "
      + DownloadApkFields.isDownloaded +" integer DEFAULT '0', "
      + DownloadApkFields.isInstalled +" integer DEFAULT '0', "
      + DownloadApkFields.downloadedFilePath +" text, "
      + DownloadApkFields.imagePath +" text "
      + ")";

  public SqlHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    // Dropping first lets onUpgrade reuse onCreate even when the table already exists.
    dropTables(database);
    database.execSQL(CREATE_TABLE_SEND);
  }

  public void dropTables(SQLiteDatabase sqLiteDatabase) {
    sqLiteDatabase.execSQL(DROP_TABLE + TABLE_DOWNLOAD_APK);
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    onCreate(sqLiteDatabase);
  }
}
