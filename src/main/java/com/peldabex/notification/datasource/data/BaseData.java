package com.peldabex.notification.datasource.data;

/**
 * A table row; its declared fields are the columns (see BaseSqlWorker).
 */
public abstract class BaseData {
}
