/*
 * Common base of row wrappers: ids for the local row, the server and a parent, plus the row
 * itself, which setData fills in place by reflection.
 */
package com.peldabex.notification.datasource.dataobjects;

import com.peldabex.notification.datasource.data.BaseData;

import java.lang.reflect.Field;

/**
 * Wraps one row (BaseData) of a table.
 */
public abstract class BaseDataObject {
  public abstract long getId();

  public abstract void setId(long id);

  public abstract long getServerId();

  public abstract void setServerId(long serverId);

  public abstract long getParentId();

  public abstract void setParentId(long parentId);

  public abstract BaseData getData();

  /**
   * Subclasses hold the row in their own typed field, so another record is copied into it field
   * by field.
   */
  public void setData(BaseData data) {
    BaseData own = getData();
    if (data == own || data == null)
      return;

    // Only fields declared by the runtime class of the own row are copied, not inherited ones.
    // data must be an instance of that class, or field.get throws.
    for (Field field : own.getClass().getDeclaredFields()) {
      try {
        field.set(own, field.get(data));
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }
}
