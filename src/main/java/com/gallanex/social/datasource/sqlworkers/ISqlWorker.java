/*
 * Table worker contract: building a stored object from a cursor row, and loading, saving, updating
 * and removing stored objects by local id, server id or parent id.
 */
package com.gallanex.social.datasource.sqlworkers;

import android.database.Cursor;

import com.gallanex.social.datasource.dataobjects.BaseDataObject;

import java.util.List;
import java.util.Map;

public interface ISqlWorker {
    /**
     * FriendsSqlWorker calls this once per row while walking a query cursor.
     */
    BaseDataObject createFromCursor(Cursor cursor);

    void saveListToDbForParent(List<BaseDataObject> dataObjects, BaseDataObject parentObject);

    BaseDataObject loadFromDbById(long id);

    List<BaseDataObject> loadListByParentId(long parentId);

    List<BaseDataObject> loadListByServerId(long serverId);

    long saveToDB(BaseDataObject dataObject);

    long updateFieldForServerId(long serverId, Map<String, Object> fieldNamesValues);

    long removeFromDb(BaseDataObject dataObject);

    long removeAllFromDb();

    long removeFromDbByServerId(long serverId);

    long removeFromDbByIds(List<Long> ids);
}
