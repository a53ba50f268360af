package com.solritra.common.lib;

import com.solritra.common.dump.DumpListItem;
import com.solritra.common.dump.DumpRow;

/**
 * An element of a List. It knows the list that holds it, can tell whether it answers a given
 * object (for example a response to a request) and has a row of text columns that the list's
 * dump shows.
 */
public class ListItem extends CRMObject
{
	/** the list holding this item, or null */
	List list = null;

	/**
	 * The length is fixed by the constructor; setting a column at or beyond it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] columns;

	public ListItem()
	{
		this(0);
	}

	/**
	 * @param cColumns the number of columns of the item's row in the dump of its list
	 */
	public ListItem(int cColumns)
	{
		columns = new String[cColumns];
	}

	/**
	 * @return true if a list holds this item
	 */
	public boolean amInList()
	{
		return list != null;
	}

	/**
	 * @return true if the given list holds this item
	 */
	public boolean amInList(List list)
	{
		return this.list == list;
	}

	/**
	 * Tells whether this item is the one that the object looks for, as List.getQualified asks.
	 * By default an item answers only an object equal to itself.
	 */
	public boolean qualified(Object o)
	{
		// Uses equals, so a subclass that overrides equals changes what List.getQualified finds.
		return equals(o);
	}

	/**
	 * Sets the text of a column of the item's row.
	 */
	protected synchronized void setGUIColumnDescription(int col, String description)
	{
		columns[col] = description;
	}

	protected void setGUIColumnDescription(int col, long value)
	{
		setGUIColumnDescription(col, String.valueOf(value));
	}

	/**
	 * @return the item's row for the dump of its list
	 */
	protected synchronized DumpListItem getDumpListItem()
	{
		DumpRow row = new DumpRow();
		for (int i = 0; i < columns.length; i++)
		{
			// Columns never set are added as null.
			row.addColumn(columns[i]);
		}
		return new RowDump(row);
	}

	/**
	 * A copy is in no list, and has a row of its own.
	 */
	protected Object clone() throws CloneNotSupportedException
	{
		ListItem copy = (ListItem) super.clone();
		// Cleared so the copy does not claim to be in the original's list, which does not hold it.
		copy.list = null;
		// An array of its own, so setting a column of the copy leaves the original's row as it
		// was.
		copy.columns = columns.clone();
		return copy;
	}
}
