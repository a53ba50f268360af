package com.solritra.persistence.metadata.api;

import java.util.Iterator;

/**
 * Describes a class whose objects are rows of one table.
 */
public interface IClassDesc
{
	/**
	 * @return the table's name
	 */
	String getTableName();

	/**
	 * @return the {@link IFieldDesc}s of the class, in column order
	 */
	Iterator getFieldDescs();

	/**
	 * @param columnName a column name, in any case
	 * @return the field of that column, or null
	 */
	IFieldDesc getFieldDescByColumnName(String columnName);
}
