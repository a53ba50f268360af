package com.soltedex.connect.common.db;

import java.io.Serializable;

/**
 * Metadata of one column of a DataTable, as read from the database: name, JDBC type (see
 * java.sql.Types), size, position in the table's column list and position in the primary key
 * (0 when the column is not part of it).
 */
public class DataColumn implements Serializable
{
	private String name;
	private int type;
	private int size;
	private int index;
	/**
	 * 0 means "not in the key", so key positions start at 1. DataRow subtracts 1 to index its key
	 * arrays and adds it to statement parameter positions.
	 */
	private int pkOrder = 0;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * The column size: the maximum length of character columns, the precision of numbers.
	 */
	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	/**
	 * 1 for the first primary key column, 2 for the second, ...; 0 when not in the key.
	 */
	public int getPKOrder()
	{
		return pkOrder;
	}

	public void setPKOrder(int pkOrder)
	{
		this.pkOrder = pkOrder;
	}
}
