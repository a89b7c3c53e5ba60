/*
 * Contract for per-table workers that build objects from cursors, load them by local id or by
 * parent and server id, save them, update them by server id and delete them singly, by server id,
 * by a list of ids or all at once.
 */
package com.tech.golosomenyalka.analytics.datasource.sqlworkers;

import android.database.Cursor;

import com.tech.golosomenyalka.analytics.datasource.dataobjects.BaseDataObject;

import java.util.List;
import java.util.Map;

public interface ISqlWorker {
	BaseDataObject createFromCursor(Cursor cursor);

	BaseDataObject loadFromDbById(long id);

	BaseDataObject loadFromDbByParentIdAndServerId(long parentId, long serverId);

	long saveToDB(BaseDataObject dataObject);

	long updateFieldForServerId(long serverId, Map<String, Object> serverIdMap);

	long removeFromDb(BaseDataObject dataObject);

	long removeAllFromDb();

	long removeFromDbByServerId(long serverId);

	long removeFromDbByIds(List<Long> ids);
}
