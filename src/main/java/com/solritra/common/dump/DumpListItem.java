package com.solritra.common.dump;

/**
 * One entry of a DumpList, shown as one row of the list's table.
 */
public abstract class DumpListItem extends Dump
{
	private static final long serialVersionUID = 1L;

	/**
	 * @return the entry's cells, in the order of the list's headers
	 */
	public abstract DumpRow getDumpRow();

	/**
	 * @return the entry's cells, separated by tabs
	 */
	public String getText()
	{
		// Only the row's own cells are joined, with a tab between cells and none after the last; a
		// short row is not padded out to the headers.
		DumpRow row = getDumpRow();
		StringBuffer sb = new StringBuffer();
		for (int col = 0; col < row.getColumnCount(); col++)
		{
			if (col > 0)
			{
				sb.append('\t');
			}
			sb.append(row.getColumn(col));
		}
		return sb.toString();
	}
}
