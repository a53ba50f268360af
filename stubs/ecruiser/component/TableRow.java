/*
 * Stand-in for ecruiser.component.TableRow of the ecruiser JSF component library (not served by
 * any registry).
 */
package ecruiser.component;

/**
 * A table row, whose children are TableCells.
 */
public class TableRow extends ContentElement
{
	/**
	 * A row not yet in a table.
	 */
	public TableRow()
	{
	}

	/**
	 * A row appended to a table.
	 *
	 * @param table the table
	 */
	public TableRow(Table table)
	{
		table.addChild(this);
	}

	public String getRendererType()
	{
		return "TableRow";
	}
}
