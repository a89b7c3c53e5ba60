/*
 * Process-wide SQLiteOpenHelper for the friends table. initialize replaces the static instance,
 * getInstance returns it or throws when it is missing, and FriendsSqlWorker opens databases
 * through it. The schema is built from the FriendsFields enum, and any version change drops the
 * table and creates it again empty.
 */
package com.gallanex.social.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Process-wide helper for the friends table. initialize must run before getInstance.
 */
public class SqlHelper extends SQLiteOpenHelper {
    private static SqlHelper instance = null;
    /**
     * Raising this number triggers onUpgrade, which discards every stored friend.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "gallanex_social.db";

    public static final String TABLE_FRIENDS = "friends";

    /**
     * Column names are the FriendsData field names, because BaseSqlWorker maps columns to fields
     * by name.
     */
    public enum FriendsFields {
        id, uid, first_name, last_name, nickname, sex, country, city, day, month, notificationShownDates
    }

    /**
     * day and month default to 0, which FriendsData treats as an unknown birthday; the id is
     * assigned by SQLite on insert.
     */
    private static final String CREATE_TABLE_FRIENDS =
            "CREATE TABLE " + TABLE_FRIENDS + " ( "
                    + FriendsFields.id + " integer primary key autoincrement, "
                    + FriendsFields.uid + " text, "
                    + FriendsFields.first_name + " text, "
                    + FriendsFields.last_name + " text, "
                    + FriendsFields.nickname + " text, "
                    + FriendsFields.sex + " text, "
                    + FriendsFields.country + " text, "
                    + FriendsFields.city + " text, "
                    + FriendsFields.day + " integer DEFAULT '0', "
                    + FriendsFields.month + " integer DEFAULT '0', "
                    + FriendsFields.notificationShownDates + " text "
                    + ")";

    public static void initialize(Context context) {
        // The application context is kept so the helper does not hold on to an activity; this
        // method is not synchronized, unlike getInstance.
        instance = new SqlHelper(context.getApplicationContext());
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
        // On a fresh database the drop does nothing; it matters when onUpgrade reuses this method
        // on an existing table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_FRIENDS);
        database.execSQL(CREATE_TABLE_FRIENDS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every version change loses all rows, including notificationShownDates, until a later
        // sync inserts friends again.
        onCreate(database);
    }
}
