package com.solritra.common.dump;

import java.io.Serializable;
import java.util.Vector;

/**
 * A table of DumpRows under a header line, rendered as aligned plain text or as an HTML table.
 * A row shorter than the header gets empty cells; cells are taken as they are, so HTML markup in a
 * cell reaches the HTML table unchanged.
 */
public class DumpTable implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String newLine = System.getProperty("line.separator");

	private String[] headers;
	private Vector<DumpRow> rows = new Vector<DumpRow>();

	/**
	 * @param headers the column titles
	 */
	public DumpTable(String[] headers)
	{
		// The array is kept, not copied, so later changes to it show in the table; it must not be
		// null, as every rendering reads its length.
		this.headers = headers;
	}

	public void addRow(DumpRow row)
	{
		rows.addElement(row);
	}

	/**
	 * @return the table as text: the titles, a line of dashes under each title, then one line per
	 *         row, every column padded to its widest cell, columns two spaces apart and no spaces at
	 *         the end of a line
	 */
	public String getText()
	{
		int cColumns = getColumnCount();
		int[] widths = new int[cColumns];
		for (int col = 0; col < cColumns; col++)
		{
			// The width covers the title and every row's cell, but the dashes span only the title:
			// title "Bytes" over "1234567" gives width 7 and five dashes.
			widths[col] = getHeader(col).length();
			for (int r = 0; r < rows.size(); r++)
			{
				widths[col] = Math.max(widths[col], rows.elementAt(r).getColumn(col).length());
			}
		}

		StringBuffer sb = new StringBuffer();
		DumpRow titles = new DumpRow();
		DumpRow dashes = new DumpRow();
		for (int col = 0; col < cColumns; col++)
		{
			titles.addColumn(getHeader(col));
			dashes.addColumn(repeat('-', getHeader(col).length()));
		}
		// r -2 is the title line and -1 the dash line, so both get the same padding as the rows.
		for (int r = -2; r < rows.size(); r++)
		{
			DumpRow row = (r == -2) ? titles : (r == -1) ? dashes : rows.elementAt(r);
			StringBuffer line = new StringBuffer();
			for (int col = 0; col < cColumns; col++)
			{
				String cell = row.getColumn(col);
				// The two extra spaces separate the columns; the padding after the last column is
				// trimmed below.
				line.append(cell).append(repeat(' ', widths[col] - cell.length() + 2));
			}
			// The trim also drops whitespace that ends the last cells themselves.
			sb.append(line.toString().replaceAll("\\s+$", "")).append(newLine);
		}
		return sb.toString();
	}

	/**
	 * @return the table as an HTML table with a header row
	 */
	public String getHtml()
	{
		int cColumns = getColumnCount();
		StringBuffer sb = new StringBuffer();
		sb.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">").append(newLine);
		sb.append("<tr>");
		for (int col = 0; col < cColumns; col++)
		{
			sb.append("<th>").append(getHeader(col)).append("</th>");
		}
		sb.append("</tr>").append(newLine);
		for (int r = 0; r < rows.size(); r++)
		{
			sb.append("<tr>");
			for (int col = 0; col < cColumns; col++)
			{
				String cell = rows.elementAt(r).getColumn(col);
				// An empty cell gets a non-breaking space so the cell still has content to show.
				sb.append("<td>").append(cell.length() == 0 ? "&nbsp;" : cell).append("</td>");
			}
			sb.append("</tr>").append(newLine);
		}
		sb.append("</table>").append(newLine);
		return sb.toString();
	}

	/**
	 * The table is as wide as its header or its longest row, whichever has more columns.
	 */
	private int getColumnCount()
	{
		// A row longer than the header adds columns, which get empty titles.
		int rc = headers.length;
		for (int r = 0; r < rows.size(); r++)
		{
			rc = Math.max(rc, rows.elementAt(r).getColumnCount());
		}
		return rc;
	}

	private String getHeader(int col)
	{
		return (col < headers.length && headers[col] != null) ? headers[col] : "";
	}

	private static String repeat(char c, int count)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++)
		{
			sb.append(c);
		}
		return sb.toString();
	}
}
