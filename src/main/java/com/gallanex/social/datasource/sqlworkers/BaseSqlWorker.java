/*
 * Base for per-table SQLite workers that map a BaseDataObject's data to a row by reflection. On
 * save, the declared fields of the object's BaseData other than id become ContentValues entries
 * keyed by field name. On load, each declared field is read from the cursor column of the same
 * name and parsed according to its Java type. Rows are addressed by the "id" column, grouped by
 * parentKeyName, matched to server records by serverFieldName and ordered by orderFieldName. These
 * start as null here and are used as-is in the queries, and createFromCursor turns the current
 * cursor row into an object. Methods take the database from SqlHelper.getInstance(), catch and
 * print any exception, and return 0, null or an empty list when one occurs.
 */
package com.gallanex.social.datasource.sqlworkers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.data.BaseData;
import com.gallanex.social.datasource.dataobjects.BaseDataObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSqlWorker implements ISqlWorker {
    //region Fields and constants
    protected String parentKeyName = null;
    /**
     * Passed as the ORDER BY argument of the list queries; null leaves the order to SQLite.
     */
    protected String orderFieldName = null;
    /**
     * Column holding the server-side id, used by every server-id query, update and delete.
     */
    protected String serverFieldName = null;
    protected final String tableName;
    //endregion

    //region Constructors
    BaseSqlWorker(String tableName) {
        this.tableName = tableName;
    }
    //endregion

    //region Public methods
    @Override
    /**
     * Сохраняем к Дб список Дата Обжектов для указанного родителя.
     * Если какие-то обжекты изменились - изменяем их.
     * Старые обжекты удаляем.
     * Новые созданные добавляем
     */
    public void saveListToDbForParent(List<BaseDataObject> dataObjects, BaseDataObject parentObject) {
        // Syncs stored rows with the incoming list by server id. Example: stored server ids {1,2},
        // incoming {2,3}. Object 2 takes row 2's local id and is updated. Object 3 has no match
        // and is saved as is, which inserts it if its id is 0. Row 1 is left over in the map and
        // is deleted.
        List<BaseDataObject> listFromDb = loadListByParentId(parentObject.getId());

        Map<Long, BaseDataObject> mapServerIdDataObject = getMapServerIdDataObject(listFromDb);
        for (BaseDataObject dataObject : dataObjects) {
            // The parent id is set before saving so that both inserts and updates land under this
            // parent.
            dataObject.setParentId(parentObject.getId());
            long serverId = dataObject.getServerId();
            if (!mapServerIdDataObject.containsKey(serverId)) {
                saveToDB(dataObject);
                continue;
            }
            BaseDataObject oldObject = mapServerIdDataObject.get(serverId);
            // Copying the stored row id makes saveToDB update the existing row instead of
            // inserting a new one. Removing the entry marks the row as kept, so the delete pass
            // below skips it.
            dataObject.setId(oldObject.getId());
            mapServerIdDataObject.remove(serverId);
            saveToDB(dataObject);
        }
        // Whatever remains in the map are stored rows whose server id was absent from the incoming
        // list.
        for (Long serverId : mapServerIdDataObject.keySet()) {
            removeFromDb(mapServerIdDataObject.get(serverId));
        }
    }

    private Map<Long, BaseDataObject> getMapServerIdDataObject(List<BaseDataObject> list) {
        Map<Long, BaseDataObject> mapServerIdDataObject = new HashMap<>();
        for (BaseDataObject dataObject : list) {
            // If two stored rows share a server id, the later one overwrites the earlier in the
            // map, so the earlier row is neither updated nor deleted by the sync.
            mapServerIdDataObject.put(dataObject.getServerId(), dataObject);
        }
        return mapServerIdDataObject;
    }

    @Override
    public BaseDataObject loadFromDbById(long id) {
        BaseDataObject baseData = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SqlHelper.getInstance().getReadableDatabase();
            // If no row matches, createFromCursor still runs on a cursor with no current row. Any
            // exception from that is caught, and null is returned.
            cursor = db.query(tableName, null,
                    String.format("%s = %d", "id", id), null, null, null, null);
            cursor.moveToFirst();
            baseData = createFromCursor(cursor);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return baseData;
    }

    public BaseDataObject loadFromDbByParentIdAndServerId(long parentId, long serverId) {
        BaseDataObject baseData = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SqlHelper.getInstance().getReadableDatabase();
            cursor = db.query(tableName, null,
                    String.format("`%s` = %d AND `%s` = %d", parentKeyName, parentId, serverFieldName, serverId), null, null, null, null);
            cursor.moveToFirst();
            baseData = createFromCursor(cursor);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return baseData;
    }
    //endregion

    //region DataObject to DB
    public static void putObjectToContentValues(ContentValues contentValues, String key, Object value) {
        // Null values are skipped, so the column is absent from the ContentValues. On an update,
        // that column keeps its stored value.
        if (value == null)
            return;
        if (value instanceof Boolean)
            contentValues.put(key, (Boolean) value);
        else if (value instanceof Byte)
            contentValues.put(key, (Byte) value);
        else if (value instanceof Double)
            contentValues.put(key, (Double) value);
        else if (value instanceof Float)
            contentValues.put(key, (Float) value);
        else if (value instanceof Integer)
            contentValues.put(key, (Integer) value);
        else if (value instanceof Long)
            contentValues.put(key, (Long) value);
        else if (value instanceof Short)
            contentValues.put(key, (Short) value);
        else if (value instanceof String)
            contentValues.put(key, (String) value);
        else if (value instanceof Date)
            contentValues.put(key, ((Date) value).getTime());
        else
            contentValues.put(key, value.toString());
    }

    //region Save To DB
    private static ContentValues getContentValuesForDataObject(BaseDataObject dataObject) {
        ContentValues cv = new ContentValues();

        // The map excludes the id field, so the primary key is never written from the data. It is
        // set only by insert or used in the WHERE clause.
        Map<Object, Object> fieldsValuesMap = getFieldsKeysValuesMap(dataObject.getData());
        for (Object key : fieldsValuesMap.keySet()) {
            Object value = fieldsValuesMap.get(key);
            putObjectToContentValues(cv, key.toString(), value);
        }
        return cv;
    }

    @Override
    public long saveToDB(BaseDataObject dataObject) {
        long result = 0;
        SQLiteDatabase db = null;
        try {
            SqlHelper dbHelper = SqlHelper.getInstance();
            db = dbHelper.getReadableDatabase();
            ContentValues cv = getContentValuesForDataObject(dataObject);
            // An id of 0 means the object has never been stored. The new row id returned by insert
            // is written back into the object, so a later save updates that row. On update, the
            // result is the number of affected rows instead of an id.
            if (dataObject.getId() == 0) {
                result = db.insert(tableName, null, cv);
                dataObject.setId(result);
            } else {
                result = db.update(tableName, cv, String.format("`%s`=%d", "id", dataObject.getId()), null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return result;
    }

    @Override
    public long updateFieldForServerId(long serverId, final Map<String, Object> fieldNamesValues) {
        long result = 0;
        try {
            SqlHelper dbHelper = SqlHelper.getInstance();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            // Keys are used directly as column names, and null values are dropped. Every row with
            // this server id is updated, regardless of parent.
            for (String fieldName : fieldNamesValues.keySet()) {
                Object value = fieldNamesValues.get(fieldName);
                putObjectToContentValues(cv, fieldName, value);
            }
            result = db.update(tableName, cv, String.format("`%s`=%d", serverFieldName, serverId), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
    //endregion

    //region Remove From DB
    @Override
    public long removeFromDb(BaseDataObject dataObject) {
        // An object that was never saved has no row to delete, so the database is not touched and
        // 0 is returned.
        if (dataObject.getId() == 0)
            return 0;
        long result = 0;
        SQLiteDatabase db = null;
        try {
            SqlHelper dbHelper = SqlHelper.getInstance();
            db = dbHelper.getReadableDatabase();
            result = db.delete(tableName, String.format("`id`=%d", dataObject.getId()), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return result;
    }

    @Override
    public long removeAllFromDb() {
        long result = 0;
        SQLiteDatabase db = null;
        try {
            SqlHelper dbHelper = SqlHelper.getInstance();
            db = dbHelper.getReadableDatabase();
            // A null WHERE clause deletes every row in the table, and the result is the deleted
            // row count.
            result = db.delete(tableName, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return result;
    }
    //endregion

    protected static Map<Object, Object> getFieldsKeysValuesMap(BaseData dataObject) {
        Map<Object, Object> rVals = new HashMap<>();
        // Only fields declared directly on the data's class are included, not inherited ones. A
        // field that cannot be read raises IllegalAccessException, which is printed, and the field
        // is then left out of the map.
        for (Field field : dataObject.getClass().getDeclaredFields()) {
            if (field.getName().equals("id"))
                continue;

            try {
                Object value = field.get(dataObject);
                rVals.put(field.getName(), value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return rVals;
    }
    //endregion

    //region DB to DataObject
    protected static void initDataObjectFromCursor(BaseDataObject dataObject, Cursor cursor) {
        BaseData baseData = dataObject.getData();
        for (Field field : baseData.getClass().getDeclaredFields()) {
            // Column names must equal the field names. A SQL NULL is skipped, so the field keeps
            // the value it already had.
            String fieldVal = cursor.getString(cursor.getColumnIndex(field.getName()));
            Class<?> fieldType = field.getType();
            if (fieldVal == null)
                continue;
            try {
                if (fieldType.equals(String.class))
                    field.set(baseData, fieldVal);
                else if (fieldType.equals(int.class) || fieldType.equals(Integer.class))
                    field.set(baseData, Integer.parseInt(fieldVal));
                else if (fieldType.equals(long.class) || fieldType.equals(Long.class))
                    field.set(baseData, Long.parseLong(fieldVal));
                else if (fieldType.equals(boolean.class) || fieldType.equals(Boolean.class))
                    field.set(baseData, Integer.parseInt(fieldVal) == 1);
                else if (fieldType.equals(byte.class) || fieldType.equals(Byte.class))
                    field.set(baseData, Byte.parseByte(fieldVal));
                else if (fieldType.equals(double.class) || fieldType.equals(Double.class))
                    field.set(baseData, Double.parseDouble(fieldVal));
                else if (fieldType.equals(float.class) || fieldType.equals(Float.class))
                    field.set(baseData, Float.parseFloat(fieldVal));
                else if (fieldType.equals(short.class) || fieldType.equals(Short.class))
                    field.set(baseData, Short.parseShort(fieldVal));
                else if (fieldType.equals(Date.class))
                    field.set(baseData, new Date(Long.parseLong(fieldVal)));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // The data object is filled in place, then set back on the object.
        dataObject.setData(baseData);
    }

    @Override
    public final List<BaseDataObject> loadListByParentId(long parentId) {
        List<BaseDataObject> baseDataObjects = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SqlHelper.getInstance().getReadableDatabase();
            // Rows are ordered by orderFieldName, and objects are read row by row from the first
            // row until the cursor passes the last one.
            cursor = db.query(tableName, null,
                    String.format("%s = %d", parentKeyName, parentId), null, null, null, orderFieldName);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BaseDataObject baseDataObject = createFromCursor(cursor);
                // Rows for which createFromCursor yields null are left out of the result, so the
                // list can be shorter than the row count.
                if (baseDataObject != null)
                    baseDataObjects.add(baseDataObject);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return baseDataObjects;
    }

    @Override
    public final List<BaseDataObject> loadListByServerId(long serverId) {
        List<BaseDataObject> baseDataObjects = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SqlHelper.getInstance().getReadableDatabase();
            cursor = db.query(tableName, null,
                    String.format("%s = %d", serverFieldName, serverId), null, null, null, orderFieldName);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BaseDataObject baseDataObject = createFromCursor(cursor);
                if (baseDataObject != null)
                    baseDataObjects.add(baseDataObject);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return baseDataObjects;
    }

    @Override
    public long removeFromDbByServerId(long serverId) {
        long result = 0;
        SQLiteDatabase db = null;
        try {
            SqlHelper dbHelper = SqlHelper.getInstance();
            db = dbHelper.getReadableDatabase();
            // Deletes every row carrying this server id, regardless of parent, and returns the
            // deleted count.
            result = db.delete(tableName, String.format("`%s`=%d", serverFieldName, serverId), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return result;
    }

    @Override
    public long removeFromDbByIds(List<Long> ids) {
        // Builds a comma-separated id list. For example, [4, 9] gives "4,9" and the clause " `id`
        // in (4,9)". An empty list gives "in ()".
        StringBuilder sb = new StringBuilder();
        for (Long currentId : ids) {
            if (sb.length() != 0)
                sb.append(",");
            sb.append(currentId);
        }
        long result = 0;
        SQLiteDatabase db = null;
        try {
            SqlHelper dbHelper = SqlHelper.getInstance();
            db = dbHelper.getReadableDatabase();
            result = db.delete(tableName, String.format(" %s in (%s)", "`id`", sb.toString()), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return result;
    }
    //endregion
}
