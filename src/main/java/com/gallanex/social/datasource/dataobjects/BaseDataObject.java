/*
 * Base of stored objects: a BaseData row plus three ids that each subclass stores in its own way.
 */
package com.gallanex.social.datasource.dataobjects;

import com.gallanex.social.datasource.data.BaseData;

/**
 * A stored object: its row data plus the local, server and parent ids.
 */
public abstract class BaseDataObject {
    /**
     * The row is held as plain BaseData, so callers cast it to the concrete row type themselves.
     */
    private BaseData data;

    public BaseData getData() {
        return data;
    }

    public void setData(BaseData data) {
        this.data = data;
    }

    public abstract long getId();

    public abstract void setId(long id);

    public abstract long getServerId();

    public abstract void setServerId(long serverId);

    public abstract long getParentId();

    public abstract void setParentId(long parentId);
}
