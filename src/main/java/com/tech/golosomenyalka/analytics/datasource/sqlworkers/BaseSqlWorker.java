/*
 * Maps data objects to rows of one SQLite table by reflection and loads, saves, syncs and deletes
 * those rows. Subclasses give the table name and set the server id, parent key and order column
 * names, which the query methods build their WHERE and ORDER BY clauses from. Writing takes an
 * object's data through getFieldsKeysValuesMap and putObjectToContentValues into ContentValues,
 * and reading goes back through createFromCursor and initDataObjectFromCursor, so data field names
 * must equal column names. Each database call gets the database from the shared SqlHelper, prints
 * any exception, and then returns what it had so far: null, a partial list or zero.
 */
package com.tech.golosomenyalka.analytics.datasource.sqlworkers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tech.golosomenyalka.analytics.datasource.SqlHelper;
import com.tech.golosomenyalka.analytics.datasource.data.BaseData;
import com.tech.golosomenyalka.analytics.datasource.dataobjects.BaseDataObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Базовый класс, предоставляющий функции инициализации и хранения объекта в БД
 */
public abstract class BaseSqlWorker implements ISqlWorker {

    /**
     * имя поля (он он же свойство в DataObject-е), значение которого используется для обновления идентификаторов записей с сервера
     */
    protected String serverFieldName = null;

    /**
     * имя поля (он он же свойство в DataObject-е), значение которого используется в условии запроса
     */
    protected String parentKeyName = null;

	/**
	 * имя поля (он он же свойство в DataObject-е), значение которого используется для сортировки
	 */
    protected String orderFieldName = null;

	/**
	 * имя таблицы, с которой идет работа в классе
	 */
	protected final String tableName;

	/**
	 * Обыкновенный конструктор
	 * @param tableName имя таблицы
	 */
	BaseSqlWorker(String tableName)
	{
		this.tableName = tableName;
	}

    /**
     * сохранение списка в бд для parent'а
     * @param list список
     * @param parent parent
     */
    public void saveListToDbForParent(List<BaseDataObject> list, BaseDataObject parent)
    {
        // Syncs the stored children of parent with list by server id: matched rows are updated,
        // unmatched list items inserted, and stored rows missing from list deleted. For example,
        // stored server ids 5 and 7 with incoming 5 and 9 give an update of 5, an insert of 9 and
        // a delete of 7. The parent must already have its local id, since both the lookup and the
        // new parent links use it.
        List<BaseDataObject> currentObjects = loadListByParentId(parent.getId());

        Map<Long, BaseDataObject> currentMap = getMapServerIdDataObject(currentObjects);

        for (BaseDataObject obj : list)
        {
            obj.setParentId(parent.getId());
            long serverId = obj.getServerId();
            // A match copies the stored row's local id onto the incoming object, so saveToDB sees
            // a non-zero id and updates that row instead of inserting a copy.
            if (currentMap.containsKey(serverId))
            {
                //обновляем
                obj.setId(currentMap.get(serverId).getId());
                // Removing the match leaves in the map only rows the list no longer holds, which
                // the final loop deletes. An incoming object whose server id repeats an earlier
                // one finds no entry and is saved as new when its own id is zero.
                currentMap.remove(serverId);
                saveToDB(obj);
            }
            else
            {
                //вставляем
                saveToDB(obj);
            }
        }

        //удаляем
        for (Long serverId : currentMap.keySet())
        {
            removeFromDb(currentMap.get(serverId));
        }
    }

	/**
	 * сформировать мап(serverId -> DataObject) по списку DataObject текущих объектов в БД
	 * @param currentObjects список текущих объектов
	 */
	private Map<Long, BaseDataObject> getMapServerIdDataObject(List<BaseDataObject> currentObjects) {
		// Keys are server ids. If two stored rows share one, the later in the list overwrites the
		// earlier, so the earlier row is neither updated nor deleted by saveListToDbForParent.
		Map<Long, BaseDataObject> currentMap = new HashMap<>();

		for (BaseDataObject obj : currentObjects)
		{
            currentMap.put(obj.getServerId(), obj);
		}
		return currentMap;
	}

    /**
     * Загрузка из БД объекта по id записи в БД
     * @param id идентификатор записи в БД
     * @return null в случае если записи с таким идентификатом нет
     */
	@Override
	public BaseDataObject loadFromDbById(long id)
	{

		BaseDataObject dataObject = null;
		try{
			SqlHelper sqlHelper = SqlHelper.getInstance();
			SQLiteDatabase db = sqlHelper.getReadableDatabase();

            // Matches on the local id column; the id that insert returns in saveToDB is the value
            // callers pass here.
            String whereClause = String.format("%s = %d", "id", id);

            Cursor userCursor = db.query(tableName, null, whereClause, null, null, null, null);

			userCursor.moveToFirst();


			// Only the first row is turned into an object; any further matches are ignored.
			dataObject = createFromCursor(userCursor);

			userCursor.close();

			db.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return dataObject;
	}

    /**
     * Finds one child of a parent by its server id, so both parentKeyName and serverFieldName must
     * be set; both appear as quoted column names in the condition. Only the first matching row is
     * used, and null is returned if the query or the conversion throws.
     */
    @Override
    public BaseDataObject loadFromDbByParentIdAndServerId(long parentId, long serverId) {

        BaseDataObject dataObject = null;
        try{
            SqlHelper sqlHelper = SqlHelper.getInstance();
            SQLiteDatabase db = sqlHelper.getReadableDatabase();

            String whereClause = String.format("`%s` = %d AND `%s` = %d", parentKeyName, parentId, serverFieldName, serverId);

            Cursor userCursor = db.query(tableName, null, whereClause, null, null, null, null);

            userCursor.moveToFirst();


            dataObject = createFromCursor(userCursor);

            userCursor.close();

            db.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return dataObject;
    }

    /**
     * Помещение значения в content values
     * @param contentValues значения для сохранения в СУБД
     * @param fieldName название свойства
     * @param value значение св-ва
     */
    public static void putObjectToContentValues(ContentValues contentValues, String fieldName, Object value) {
        // A null value adds no key. An update then leaves that column as it was, and an insert
        // leaves it to the column default.
        if (value == null) return;

        if (value instanceof Boolean)
            contentValues.put(fieldName, (Boolean) value);
        else if (value instanceof Byte)
            contentValues.put(fieldName, (Byte) value);
        else if (value instanceof Double)
            contentValues.put(fieldName, (Double) value);
        else if (value instanceof Float)
            contentValues.put(fieldName, (Float) value);
        else if (value instanceof Integer)
            contentValues.put(fieldName, (Integer) value);
        else if (value instanceof Long)
            contentValues.put(fieldName, (Long) value);
        else if (value instanceof Short)
            contentValues.put(fieldName, (Short) value);
        else if (value instanceof String)
            contentValues.put(fieldName, (String) value);
        else if (value instanceof Date)
        {
            // Dates are stored as epoch milliseconds, the form initDataObjectFromCursor reads back
            // with Long.parseLong; for example, new Date(1000) is stored as 1000.
            Date date = (Date) value;
            contentValues.put(fieldName, date.getTime());
        }
        else
            contentValues.put(fieldName, value.toString());
    }

    /**
     * Builds the column values for one object from its data's declared fields, using each field
     * name as the column name, leaving out id and skipping null fields.
     */
    private static ContentValues getContentValuesForDataObject(BaseDataObject dataObject) {
        ContentValues contentValues = new ContentValues();

        Map<Object, Object> fieldsKeysValuesMap = getFieldsKeysValuesMap(dataObject.getData());

        for (Object o : fieldsKeysValuesMap.keySet()) {
            String fieldName = o.toString();
            Object value = fieldsKeysValuesMap.get(o);
            putObjectToContentValues(contentValues, fieldName, value);
        }

        return contentValues;
    }

	/**
	 * Запись объекта в БД
	 * @param dataObject запись для сохранения в БД
	 * @return id вставленной записи или число обновлённых записей
	 */
	@Override
	public long saveToDB(BaseDataObject dataObject)
	{
		// Stays 0 if anything throws, which callers cannot tell apart from an update that matched
		// no row.
		long saved = 0;
		try
		{
			SqlHelper sqlHelper = SqlHelper.getInstance();
			SQLiteDatabase db = sqlHelper.getReadableDatabase();

			ContentValues contentValues = getContentValuesForDataObject(dataObject);

			// An id of 0 marks an object never stored. The row id that insert returns is written
			// back, so a second saveToDB on the same object updates instead of inserting again.
			if (dataObject.getId() == 0)
			{
				saved = db.insert(tableName, null, contentValues);//TODO: insert or replace?
				dataObject.setId(saved);
			}
			else
			{
                String whereClause = String.format("`%s`=%d", "id", dataObject.getId());

                // Here the result is a row count, not an id: 1 when a row has that id and 0 when
                // none does.
                saved = db.update(tableName, contentValues, whereClause, null);
			}

			db.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return saved;
	}

	/**
	 * Обновление значений полей, предусмотренных для сохранения идентификаторов записей с сервера
	 * @param serverId serverId
	 * @param serverIdMap мап(имя поля -> значение поля) для сохранения идентификаторов записей с сервера
	 * @return число обновлённых записей
	 */
	@Override
	public long updateFieldForServerId (long serverId, Map<String, Object> serverIdMap)
	{
		// Sets the given columns on every row whose server id column equals serverId, across all
		// parents. Values go through putObjectToContentValues, so null map values are dropped; an
		// empty map, or one holding only nulls, makes SQLiteDatabase reject the update, and 0 is
		// returned.
		long updated = 0;
		try
		{
			SqlHelper sqlHelper = SqlHelper.getInstance();
			SQLiteDatabase db = sqlHelper.getReadableDatabase();

			ContentValues contentValues = new ContentValues();
			for (String s : serverIdMap.keySet())
			{
				putObjectToContentValues(contentValues, s, serverIdMap.get(s));
			}

			String whereClause = String.format("`%s`=%d", serverFieldName, serverId);

			updated = db.update(tableName, contentValues, whereClause, null);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return updated;
	}

    @Override
	public long removeFromDb(BaseDataObject dataObject) {
		long removed = 0;

        // An object with id 0 was never stored, so the method returns 0 without opening the
        // database.
        if (dataObject.getId() != 0) {
            try{
                SqlHelper sqlHelper = SqlHelper.getInstance();
                SQLiteDatabase db = sqlHelper.getReadableDatabase();

                String whereClause = String.format("`id`=%d", dataObject.getId());

                removed = db.delete(tableName, whereClause, null);

                db.close();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

		return removed;
	}

	@Override
	public long removeAllFromDb() {
		long removed = 0;
		try {
			SqlHelper sqlHelper = SqlHelper.getInstance();
			SQLiteDatabase db = sqlHelper.getReadableDatabase();

			// A null condition deletes every row of the table.
			removed = db.delete(tableName, null, null);

			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return removed;
	}

	/**
     * получить мап значений BaseData, где ключи - имена полей, значения - значения полей
     * @param data для которого надо получить мап
     */
    protected static Map<Object, Object> getFieldsKeysValuesMap(BaseData data)
    {
        // Only fields declared on the data's own runtime class are read, not inherited ones. The
        // id field is skipped, so inserts never set it and updates never change it. A field the
        // reflective get cannot access is printed and left out.
        Map<Object, Object> fieldsKeysNamesMap = new HashMap<>();

        for (Field field : data.getClass().getDeclaredFields())
        {
            if (!field.getName().equals("id")) {
                try
                {
                    fieldsKeysNamesMap.put(field.getName(), field.get(data));
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return fieldsKeysNamesMap;
    }

    /**
     * инициализация объекта BaseDataObject значениями Base Data по курсору
     * @param dataObject DataObject
     * @param cursor курсор для поиска значений по полям
     */
    protected static void initDataObjectFromCursor(BaseDataObject dataObject, Cursor cursor)
    {
        // Fills each declared field of the data from the column of the same name, converting the
        // text value by field type. The id field is included here, unlike when writing. A NULL
        // column leaves the field unchanged, and fields of types not listed below are also left
        // unchanged.
        BaseData data = dataObject.getData();
        for (Field field : data.getClass().getDeclaredFields())
        {
            String valueString = cursor.getString(cursor.getColumnIndex(field.getName()));

            Class classOfField = field.getType();

            if (valueString != null)
            {
                try
                {
                    if (classOfField.equals(String.class))
                    {
                        field.set(data, valueString);
                    }
                    else if (classOfField.equals(int.class) || classOfField.equals(Integer.class))
                    {
                        field.set(data, Integer.parseInt(valueString));
                    }
                    else if (classOfField.equals(long.class) || classOfField.equals(Long.class))
                    {
                        field.set(data, Long.parseLong(valueString));
                    }
                    else if (classOfField.equals(boolean.class) || classOfField.equals(Boolean.class))
                    {
                        // The value is read as an integer, so "1" gives true and "0" gives false.
                        // Text that is not a number throws NumberFormatException, which the
                        // IllegalAccessException handler here does not catch, so it reaches the
                        // caller.
                        field.set(data, Integer.parseInt(valueString) == 1);
                    }
                    else if (classOfField.equals(byte.class) || classOfField.equals(Byte.class))
                    {
                        field.set(data, Byte.parseByte(valueString));
                    }
                    else if (classOfField.equals(double.class) || classOfField.equals(Double.class))
                    {
                        field.set(data, Double.parseDouble(valueString));
                    }
                    else if (classOfField.equals(float.class) || classOfField.equals(Float.class))
                    {
                        field.set(data, Float.parseFloat(valueString));
                    }
                    else if (classOfField.equals(short.class) || classOfField.equals(Short.class))
                    {
                        field.set(data, Short.parseShort(valueString));
                    }
                    else if (classOfField.equals(Date.class))
                    {
                        // Reverses the millisecond form written by putObjectToContentValues.
                        field.set(data, new Date(Long.parseLong(valueString)));
                    }
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
        }
        dataObject.setData(data);
    }

    /**
     * получить список DataObject из БД по конкретному parent id
     * @param parentId parent id
     * @return список объектов
     */
    public final List<BaseDataObject> loadListByParentId(long parentId) {
        List<BaseDataObject> result = new ArrayList<>();

		try {
			SqlHelper sqlHelper = SqlHelper.getInstance();
			SQLiteDatabase db = sqlHelper.getReadableDatabase();

            String whereClause = String.format("%s = %d", parentKeyName, parentId);

            // Rows come back in orderFieldName order, or in no set order when it is null.
            Cursor cursor = db.query(tableName, null, whereClause, null, null, null, orderFieldName);

			cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                BaseDataObject dataObject = createFromCursor(cursor);
				// An object that createFromCursor returns as null is skipped rather than added.
				if (dataObject != null){
					result.add(dataObject);
				}

				cursor.moveToNext();
            }

			cursor.close();

			db.close();
		}
		catch (Exception ex){
			ex.printStackTrace();
		}

		return result;
	}

    /**
     * получить список DataObject-ов из БД по конкретному serverId
     * @param serverId serverId
     * @return список объектов
     */
    public final List<BaseDataObject> loadListByServerId(long serverId) {
        List<BaseDataObject> result = new ArrayList<>();

        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            SQLiteDatabase db = sqlHelper.getReadableDatabase();

            // Returns every row with this server id, whatever its parent, read the same way as
            // loadListByParentId.
            String whereClause = String.format("%s = %d", serverFieldName, serverId);

            Cursor cursor = db.query(tableName, null, whereClause, null, null, null, orderFieldName);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                BaseDataObject dataObject = createFromCursor(cursor);
                if (dataObject != null){
                    result.add(dataObject);
                }

                cursor.moveToNext();
            }

            cursor.close();

            db.close();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return result;
    }

	@Override
	public long removeFromDbByServerId(long serverId) {
		long removed = 0;
		try {
			SqlHelper sqlHelper = SqlHelper.getInstance();
			SQLiteDatabase db = sqlHelper.getReadableDatabase();

			// Deletes every row carrying this server id, whatever parent it belongs to.
			String whereClause = String.format("`%s`=%d", serverFieldName, serverId);

			removed = db.delete(tableName, whereClause, null);

			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return removed;
	}

    @Override
    public long removeFromDbByIds(List<Long> ids) {
        // Joins the ids with commas for an IN list, putting a comma before each id except the
        // first; for example, 3, 8 and 11 become "3,8,11" and the condition `id` in (3,8,11).
        StringBuilder idsStrBuilder = new StringBuilder();
        for (Long id : ids)
        {
            if (idsStrBuilder.length() != 0)
            {
                idsStrBuilder.append(",");
            }
            idsStrBuilder.append(id);
        }

        long removed = 0;
        try
        {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            SQLiteDatabase db = sqlHelper.getReadableDatabase();

            String whereClause = String.format(" %s in (%s)", "`id`", idsStrBuilder.toString());

            removed = db.delete(tableName, whereClause, null);

            db.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return removed;
    }
}
