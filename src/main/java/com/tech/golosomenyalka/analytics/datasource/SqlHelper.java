/*
 * Keeps one process-wide SQLite helper for the analytics store, created once from a context and
 * then fetched through a static accessor.
 */
package com.tech.golosomenyalka.analytics.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The analytics database for BaseSqlWorker. initialize must run before getInstance. No tables
 * are defined yet.
 */
public class SqlHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "analytics.db";
	private static SqlHelper instance = null;

	public static void initialize(Context context) {
		// Each call replaces any earlier instance with a new helper for the same database file.
		instance = new SqlHelper(context);
	}

	public static synchronized SqlHelper getInstance() {
		if (instance == null) {
			throw new IllegalStateException("SqlHelper initialize must have been called, but have not");
		}
		return instance;
	}

	public SqlHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// no tables yet
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// An upgrade only reruns onCreate, which creates nothing, so existing data is left as it
		// is.
		onCreate(database);
	}
}
