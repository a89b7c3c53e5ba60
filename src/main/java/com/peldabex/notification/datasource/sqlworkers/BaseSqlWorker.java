/*
 * Gives generic table access for data objects whose record fields map by name onto the columns of
 * one table. A subclass supplies the table name and, where used, the parent-key, order and
 * server-id column names, plus createFromCursor, which turns the current cursor row into an
 * object. Every method fetches the SqlHelper instance, opens the database, runs one statement and
 * closes it again. Exceptions, including the one getInstance throws before SqlHelper.initialize,
 * are printed and become a null, 0 or partial-list result. Writes go through reflection over the
 * record's declared fields, and reads come back through initDataObjectFromCursor.
 */
package com.peldabex.notification.datasource.sqlworkers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldabex.notification.datasource.SqlHelper;
import com.peldabex.notification.datasource.data.BaseData;
import com.peldabex.notification.datasource.dataobjects.BaseDataObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSqlWorker implements ISqlWorker {
  protected final String tableName;

  /**
   * A subclass sets these column names for the parent, order and server-id lookups; a null
   * orderFieldName means no ORDER BY.
   */
  protected String parentKeyName = null;
  protected String orderFieldName = null;
  protected String serverFieldName = null;

  BaseSqlWorker(String tableName) {
    this.tableName = tableName;
  }

  /**
   * Syncs the stored children of parent with list by server id. Stored rows that match an incoming
   * server id are updated in place, incoming objects with no match are saved, and stored rows left
   * unmatched are deleted. For example, stored server ids 5 and 7 with incoming ids 5 and 9 update
   * 5, insert 9 and delete 7.
   */
  public void saveListToDbForParent(List<BaseDataObject> list, BaseDataObject parent) {
    List<BaseDataObject> dbObjects = loadListByParentId(parent.getId());
    Map<Long, BaseDataObject> dbObjectsMap = getMapServerIdDataObject(dbObjects);

    for (BaseDataObject dataObjectCurrent : list) {
      dataObjectCurrent.setParentId(parent.getId());

      long serverId = dataObjectCurrent.getServerId();

      if (dbObjectsMap.containsKey(serverId)) {
        // Reusing the stored row id makes saveToDB update instead of insert, and removing the key
        // keeps that row out of the deletion pass.
        dataObjectCurrent.setId(dbObjectsMap.get(serverId).getId());
        dbObjectsMap.remove(serverId);
        saveToDB(dataObjectCurrent);
        continue;
      }

      saveToDB(dataObjectCurrent);
    }

    for (Long key : dbObjectsMap.keySet()) {
      removeFromDb(dbObjectsMap.get(key));
    }
  }

  /**
   * With duplicate server ids the later object wins, so an earlier duplicate is neither matched
   * nor deleted.
   */
  private Map<Long, BaseDataObject> getMapServerIdDataObject(List<BaseDataObject> list) {
    Map<Long, BaseDataObject> map = new HashMap<>();

    for (BaseDataObject dataObject : list) {
      map.put(dataObject.getServerId(), dataObject);
    }

    return map;
  }

  public BaseDataObject loadFromDbById(long id) {
    BaseDataObject result = null;
    SQLiteDatabase db = null;
    Cursor c = null;

    try {
      SqlHelper dbh = SqlHelper.getInstance();
      db = dbh.getReadableDatabase();

      c = db.query(tableName, null,
        String.format("%s = %d", "id", id),
        null, null, null, null);

      // Only the first matching row is used, and any exception along the way leaves result null.
      c.moveToFirst();

      result = createFromCursor(c);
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

  /**
   * Needs parentKeyName and serverFieldName set, and returns the first row that matches both.
   */
  public BaseDataObject loadFromDbByParentIdAndServerId(long parentId, long serverId) {
    BaseDataObject result = null;
    SQLiteDatabase db = null;
    Cursor c = null;

    try {
      SqlHelper dbh = SqlHelper.getInstance();
      db = dbh.getReadableDatabase();

      c = db.query(
        tableName,
        null,
        String.format("`%s` = %d AND `%s` = %d", parentKeyName, parentId, serverFieldName, serverId),
        null,
        null,
        null,
        null
      );

      c.moveToFirst();

      result = createFromCursor(c);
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

  /**
   * Null values are skipped, so an insert keeps the column default and an update leaves the column
   * unchanged. Dates are stored as epoch milliseconds, which initDataObjectFromCursor parses back
   * as a long. Types not listed are stored as their toString text.
   */
  public static void putObjectToContentValues(ContentValues contentValues, String fieldName, Object object) {
    if (object == null)
      return;

    if (object instanceof Boolean) {
      contentValues.put(fieldName, (Boolean) object);
    } else if (object instanceof Byte) {
      contentValues.put(fieldName, (Byte) object);
    } else if (object instanceof Double) {
      contentValues.put(fieldName, (Double) object);
    } else if (object instanceof Float) {
      contentValues.put(fieldName, (Float) object);
    } else if (object instanceof Integer) {
      contentValues.put(fieldName, (Integer) object);
    } else if (object instanceof Long) {
      contentValues.put(fieldName, (Long) object);
    } else if (object instanceof Short) {
      contentValues.put(fieldName, (Short) object);
    } else if (object instanceof String) {
      contentValues.put(fieldName, (String) object);
    } else if (object instanceof Date) {
      contentValues.put(fieldName, ((Date) object).getTime());
    } else
      contentValues.put(fieldName, object.toString());
  }

  private static ContentValues getContentValuesForDataObject(final BaseDataObject dataObject) {
    final ContentValues contentValues = new ContentValues();

    // getFieldsKeysValuesMap leaves out id, so the row id is never written as a column value.
    Map<Object, Object> objects = getFieldsKeysValuesMap(dataObject.getData());

    for (Object fieldName : objects.keySet()) {
      putObjectToContentValues(contentValues, fieldName.toString(), objects.get(fieldName));
    }

    return contentValues;
  }

  public long saveToDB(BaseDataObject dataObject) {
    SQLiteDatabase db = null;
    long result = 0;

    try {
      SqlHelper dbh = SqlHelper.getInstance();
      db = dbh.getReadableDatabase();

      ContentValues contentValues = getContentValuesForDataObject(dataObject);

      // Id 0 marks an unsaved object, which is inserted and given the new row id, so a second
      // saveToDB call updates that row. Otherwise result is the number of rows updated.
      if (dataObject.getId() == 0) {
        result = db.insert(
          tableName,
          null,
          contentValues
        );

        dataObject.setId(result);
      } else {
        result = db.update(
          tableName,
          contentValues,
          String.format("`%s`=%d", "id", dataObject.getId()),
          null
        );
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (db != null) {
        db.close();
      }
    }

    return result;
  }

  /**
   * The map keys are used as column names, every row matched by serverFieldName receives the
   * values, and the count of updated rows is returned.
   */
  public long updateFieldForServerId(long serverId, Map<String, Object> updateFieldsValues) {
    SQLiteDatabase db = null;
    long result = 0;

    try {
      SqlHelper dbh = SqlHelper.getInstance();
      db = dbh.getReadableDatabase();

      final ContentValues contentValues = new ContentValues();
      for (final String fieldName : updateFieldsValues.keySet()) {
        Object val = updateFieldsValues.get(fieldName);
        putObjectToContentValues(contentValues, fieldName, val);
      }

      result = db.update(
        tableName,
        contentValues,
        String.format("`%s`=%d", serverFieldName, serverId),
        null
      );
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (db != null) {
        db.close();
      }
    }

    return result;
  }

  public long removeFromDb(BaseDataObject dataObject) {
    long result = 0;
    SQLiteDatabase db = null;

    // An object that was never inserted has id 0 and is left alone, returning 0.
    if (dataObject.getId() != 0) {
      try {
        SqlHelper dbh = SqlHelper.getInstance();
        db = dbh.getReadableDatabase();

        result = db.delete(
          tableName,
          String.format("`id`=%d", dataObject.getId()),
          null
        );
      } catch (Exception ex) {
        ex.printStackTrace();
      } finally {
        if (db != null) {
          db.close();
        }
      }
    }

    return result;
  }

  public long removeAllFromDb() {
    SQLiteDatabase db = null;
    long result = 0;

    try {
      SqlHelper dbh = SqlHelper.getInstance();
      db = dbh.getReadableDatabase();

      // A null WHERE clause deletes every row, and result is the number removed.
      result = db.delete(tableName, null, null);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (db != null) {
        db.close();
      }
    }

    return result;
  }

  /**
   * getDeclaredFields covers only the record's own class, not inherited fields, and field.get
   * needs access to each field, so the public fields of the data class are what get written. A
   * field whose read throws is left out.
   */
  protected static Map<Object, Object> getFieldsKeysValuesMap(final BaseData baseData) {
    Map<Object, Object> map = new HashMap<>();

    Field[] fields = baseData.getClass().getDeclaredFields();

    for (Field field : fields) {
      if (field.getName().equals("id"))
        continue;

      try {
        map.put(field.getName(), field.get(baseData));
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }

    return map;
  }

  protected static void initDataObjectFromCursor(final BaseDataObject dataObject, final Cursor cursor) {
    BaseData data = dataObject.getData();
    Field[] fields = data.getClass().getDeclaredFields();

    for (Field field : fields) {
      // Each field, id included, is read by its own name as a column in text form, then parsed to
      // the field's type; a NULL column leaves the field's current value.
      final String fieldValStr = cursor.getString(cursor.getColumnIndex(field.getName()));

      final Class<?> fieldType = field.getType();

      if (fieldValStr != null) {
        try {
          if (fieldType.equals(String.class)) {
            field.set(data, fieldValStr);
          } else if (fieldType.equals(int.class) || fieldType.equals(Integer.class)) {
            field.set(data, Integer.parseInt(fieldValStr));
          } else if (fieldType.equals(long.class) || fieldType.equals(Long.class)) {
            field.set(data, Long.parseLong(fieldValStr));
          } else if (fieldType.equals(boolean.class) || fieldType.equals(Boolean.class)) {
            // Booleans are stored as integers, so "1" becomes true and any other number becomes
            // false.
            field.set(data, Integer.parseInt(fieldValStr) == 1);
          } else if (fieldType.equals(byte.class) || fieldType.equals(Byte.class)) {
            field.set(data, Byte.parseByte(fieldValStr));
          } else if (fieldType.equals(double.class) || fieldType.equals(Double.class)) {
            field.set(data, Double.parseDouble(fieldValStr));
          } else if (fieldType.equals(float.class) || fieldType.equals(Float.class)) {
            field.set(data, Float.parseFloat(fieldValStr));
          } else if (fieldType.equals(short.class) || fieldType.equals(Short.class)) {
            field.set(data, Short.parseShort(fieldValStr));
          } else if (fieldType.equals(Date.class)) {
            field.set(data, new Date(Long.parseLong(fieldValStr)));
          }
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }

    dataObject.setData(data);
  }

  public final List<BaseDataObject> loadListByParentId(long parentId) {
    List<BaseDataObject> result = new ArrayList<BaseDataObject>();
    SQLiteDatabase db = null;
    Cursor c = null;

    try {
      SqlHelper dbh = SqlHelper.getInstance();
      db = dbh.getReadableDatabase();

      c = db.query(tableName, null,
        String.format("%s = %d", parentKeyName, parentId),
        null, null, null, orderFieldName);

      // On an empty result, moveToFirst leaves the cursor after the last row, so the loop never
      // runs and an empty list is returned. Rows for which createFromCursor returns null are
      // skipped, and an exception keeps the rows collected so far.
      c.moveToFirst();

      while (!c.isAfterLast()) {
        BaseDataObject dataObject = createFromCursor(c);

        if (dataObject != null) {
          result.add(dataObject);
        }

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

  public final List<BaseDataObject> loadListByServerId(long serverId) {
    List<BaseDataObject> result = new ArrayList<>();
    SQLiteDatabase db = null;
    Cursor c = null;

    try {
      SqlHelper dbh = SqlHelper.getInstance();
      db = dbh.getReadableDatabase();

      c = db.query(tableName, null,
        String.format("%s = %d", serverFieldName, serverId),
        null, null, null, orderFieldName);

      // Walks the rows the same way as loadListByParentId, keyed on serverFieldName and sorted by
      // orderFieldName.
      c.moveToFirst();

      while (!c.isAfterLast()) {
        BaseDataObject dataObject = createFromCursor(c);

        if (dataObject != null) {
          result.add(dataObject);
        }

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

  public long removeFromDbByServerId(long serverId) {
    long result = 0;
    SQLiteDatabase db = null;

    try {
      SqlHelper dbh = SqlHelper.getInstance();
      db = dbh.getReadableDatabase();

      // Deletes every row with that server id and returns how many were removed.
      result = db.delete(
        tableName,
        String.format("`%s`=%d", serverFieldName, serverId),
        null
      );
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (db != null) {
        db.close();
      }
    }

    return result;
  }


  public long removeFromDbByIds(List<Long> ids) {
    // Joins the ids with commas, so [3, 8, 12] gives "3,8,12" and the clause "`id` in (3,8,12)".
    StringBuilder idsString = new StringBuilder();

    for (Long id : ids) {
      if (idsString.length() != 0) {
        idsString.append(",");
      }

      idsString.append(id);
    }

    long result = 0;
    SQLiteDatabase db = null;

    try {
      SqlHelper dbh = SqlHelper.getInstance();
      db = dbh.getReadableDatabase();

      result = db.delete(
        tableName,
        String.format(" %s in (%s)", "`id`", idsString.toString()),
        null
      );
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (db != null) {
        db.close();
      }
    }

    return result;
  }
}
