package com.solritra.common.dump;

import java.io.Serializable;
import java.util.Vector;

/**
 * One row of a DumpTable: its cells, in column order, as text.
 */
public class DumpRow implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Vector<String> columns = new Vector<String>();

	/**
	 * Adds the next cell; null shows as an empty cell.
	 */
	public void addColumn(String value)
	{
		// Storing "" for null keeps every cell non-null, which DumpTable relies on when it takes
		// cell lengths.
		columns.addElement(value == null ? "" : value);
	}

	public void addColumn(int value)
	{
		addColumn(String.valueOf(value));
	}

	public void addColumn(long value)
	{
		addColumn(String.valueOf(value));
	}

	public void addColumn(double value)
	{
		// String.valueOf writes large or small doubles in exponent form, for example 10000000.0 as
		// "1.0E7".
		addColumn(String.valueOf(value));
	}

	/**
	 * @return the number of cells added
	 */
	public int getColumnCount()
	{
		return columns.size();
	}

	/**
	 * @return the text of the cell at index, or "" past the last cell
	 */
	public String getColumn(int index)
	{
		return index < columns.size() ? columns.elementAt(index) : "";
	}
}
