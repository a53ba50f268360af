package com.solritra.persistence.metadata;

import com.solritra.persistence.metadata.api.IFieldDesc;

/**
 * A field of a registered class, with the SQL type of its column.
 */
public class ServerFieldDesc implements IFieldDesc
{
	private final int id;
	private final String columnName;
	private final int sqlType;
	private final String localizedName;

	/**
	 * @param id the field's number within its class
	 * @param columnName the column's name
	 * @param sqlType the column's type, one of {@link java.sql.Types}
	 * @param localizedName the name shown to a user
	 */
	public ServerFieldDesc(int id, String columnName, int sqlType, String localizedName)
	{
		this.id = id;
		// Upper-cased once here, so getColumnName always returns upper case and the generated SQL
		// uses it.
		this.columnName = columnName.toUpperCase();
		this.sqlType = sqlType;
		this.localizedName = localizedName;
	}

	public int getId()
	{
		return id;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public String getLocalizedName()
	{
		return localizedName;
	}

	/**
	 * @return the column's type, one of {@link java.sql.Types}
	 */
	public int getSQLType()
	{
		return sqlType;
	}
}
