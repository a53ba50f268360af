package com.solritra.persistence.database;

/**
 * The database servers the library writes SQL for, with the column types that differ between
 * them.
 */
public enum ServerType
{
	/**
	 * Each server gives its long-text column type first, then its date-and-time column type.
	 */
	MSSQLSERVER("VARCHAR(MAX)", "DATETIME"),
	ORACLE("CLOB", "TIMESTAMP"),
	MYSQL("TEXT", "DATETIME"),
	DB2("CLOB", "TIMESTAMP");

	private final String textType;
	private final String timestampType;

	private ServerType(String textType, String timestampType)
	{
		this.textType = textType;
		this.timestampType = timestampType;
	}

	/**
	 * @return the column type of a long text
	 */
	public String getTextType()
	{
		return textType;
	}

	/**
	 * @return the column type of a date with its time
	 */
	public String getTimestampType()
	{
		return timestampType;
	}
}
