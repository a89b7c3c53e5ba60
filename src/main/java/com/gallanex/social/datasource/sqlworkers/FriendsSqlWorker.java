/*
 * Reads friend rows from the friends table through the SqlHelper singleton. loadList runs a query
 * with an optional WHERE clause, turns each row into a Friends object with createFromCursor, and
 * closes both the cursor and the database before returning. Errors are printed and whatever rows
 * were read so far are returned, so callers get an empty list on failure.
 */
package com.gallanex.social.datasource.sqlworkers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.BaseDataObject;
import com.gallanex.social.datasource.dataobjects.Friends;

import java.util.ArrayList;
import java.util.List;

public class FriendsSqlWorker extends BaseSqlWorker {

    public FriendsSqlWorker() {
        // The table name handed to the base class is the one loadList queries.
        super(SqlHelper.TABLE_FRIENDS);
    }

    @Override
    public BaseDataObject createFromCursor(Cursor cursor) {
        Friends friends = new Friends();
        initDataObjectFromCursor(friends, cursor);
        return friends;
    }

    public List<Friends> loadListAll() {
        // A null selection means no WHERE clause, so every row is returned.
        return loadList(null, null);
    }

    /**
     * Friends born on the given day; month is 1-based.
     */
    public List<Friends> loadListByBDate(int month, int day) {
        // The values are bound as strings; month 5, day 17 gives the arguments "5" and "17", which
        // SQLite compares against the integer columns. Unknown birthdays are stored as 0, so they
        // never match a real date.
        return loadList(SqlHelper.FriendsFields.month + " = ? AND " + SqlHelper.FriendsFields.day + " = ?",
                new String[]{String.valueOf(month), String.valueOf(day)});
    }

    private List<Friends> loadList(String selection, String[] selectionArgs) {
        List<Friends> list = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // getInstance throws when SqlHelper has not been initialized; the catch turns that
            // into an empty list.
            db = SqlHelper.getInstance().getReadableDatabase();
            cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // does not run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add((Friends) createFromCursor(cursor));
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            // The database is closed after each query, so every call opens it anew.
            if (db != null)
                db.close();
        }
        return list;
    }
}
