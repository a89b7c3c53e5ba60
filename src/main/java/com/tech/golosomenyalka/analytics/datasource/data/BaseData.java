package com.tech.golosomenyalka.analytics.datasource.data;

/**
 * Row fields of a table; BaseSqlWorker maps the declared fields of a subclass to columns by name.
 */
public abstract class BaseData {
}
