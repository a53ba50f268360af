package com.solritra.persistence.metadata;

import com.solritra.persistence.metadata.api.IFieldDesc;
import com.solritra.persistence.metadata.api.IServerClassDesc;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Description of a class stored in a table: the persistent classes describe themselves with one,
 * and the survey engine describes the data table of each survey deployment with one (that one has
 * no Java class). Field 0 is the key of a persistent class.
 */
public class ServerClassDesc implements IServerClassDesc
{
	private final Class objectClass;
	private final String tableName;
	private final ServerFieldDesc[] fieldDescs;
	/**
	 * Stays -1 until ServerClassManager.register sets it.
	 */
	private int classId = -1;

	/**
	 * @param objectClass the class of the objects, or null for a table read only as rows
	 * @param tableName the table's name
	 * @param columnNames the columns, in field order
	 * @param sqlTypes the column types, one of {@link java.sql.Types} each
	 * @param localizedNames the fields' names shown to a user, or null to show the column names
	 */
	public ServerClassDesc(Class objectClass, String tableName, String[] columnNames, int[] sqlTypes, String[] localizedNames)
	{
		this.objectClass = objectClass;
		this.tableName = tableName;
		// sqlTypes, and localizedNames when given, need at least as many entries as columnNames.
		// Each field's id is its array index.
		fieldDescs = new ServerFieldDesc[columnNames.length];
		for (int i = 0; i < columnNames.length; i++)
		{
			// The shown name falls back to the column name as given. The field description
			// upper-cases only its column name, so "Name" is shown as "Name" with column "NAME".
			fieldDescs[i] = new ServerFieldDesc(i, columnNames[i], sqlTypes[i],
				localizedNames != null ? localizedNames[i] : columnNames[i]);
		}
	}

	public int getClassId()
	{
		return classId;
	}

	void setClassId(int classId)
	{
		this.classId = classId;
	}

	/**
	 * @return the class of the objects, or null
	 */
	Class getObjectClass()
	{
		return objectClass;
	}

	public String getTableName()
	{
		return tableName;
	}

	public Iterator getFieldDescs()
	{
		// Arrays.asList makes the iterator refuse remove, so callers cannot drop fields.
		return Arrays.asList(fieldDescs).iterator();
	}

	public IFieldDesc getFieldDesc(int id)
	{
		// No range check: an id outside 0 to getFieldCount()-1 throws
		// ArrayIndexOutOfBoundsException.
		return fieldDescs[id];
	}

	/**
	 * @return the number of fields
	 */
	public int getFieldCount()
	{
		return fieldDescs.length;
	}

	public IFieldDesc getFieldDescByColumnName(String columnName)
	{
		for (int i = 0; i < fieldDescs.length; i++)
		{
			// Stored names are upper case; ignoring case lets callers pass any case. A null name
			// finds nothing.
			if (fieldDescs[i].getColumnName().equalsIgnoreCase(columnName))
			{
				return fieldDescs[i];
			}
		}
		return null;
	}

	/**
	 * Makes an empty object of the class through its constructor without arguments, which the
	 * persistent classes keep out of their public API.
	 *
	 * @return the new object
	 */
	public Object newObject()
	{
		try
		{
			// Needs an object class; a description read only as rows has none. setAccessible
			// reaches the private constructor without arguments.
			Constructor constructor = objectClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("Cannot make an object of " + objectClass.getName(), e);
		}
	}
}
