/*
 * Stand-in for ecruiser.component.TableCell of the ecruiser JSF component library (not served by
 * any registry).
 */
package ecruiser.component;

import javax.faces.context.FacesContext;

/**
 * A table cell: its value as text, then its children.
 */
public class TableCell extends SizedElement
{
	private String align;
	private String valign;
	private int colspan;
	private int rowspan;

	/**
	 * A cell not yet in a row.
	 */
	public TableCell()
	{
	}

	/**
	 * A cell appended to a row.
	 *
	 * @param row the row
	 */
	public TableCell(TableRow row)
	{
		row.addChild(this);
	}

	public String getRendererType()
	{
		return "TableCell";
	}

	public String getAlign()
	{
		return (String) checkValueBinding("align", align);
	}

	public void setAlign(String align)
	{
		setDirty(isDirty() || ElementState.changed(this.align, align));
		this.align = align;
	}

	public String getValign()
	{
		return (String) checkValueBinding("valign", valign);
	}

	public void setValign(String valign)
	{
		setDirty(isDirty() || ElementState.changed(this.valign, valign));
		this.valign = valign;
	}

	/**
	 * @return the number of columns the cell spans, 0 when not set
	 */
	public int getColspan()
	{
		return colspan;
	}

	public void setColspan(int colspan)
	{
		setDirty(isDirty() || this.colspan != colspan);
		this.colspan = colspan;
	}

	/**
	 * @return the number of rows the cell spans, 0 when not set
	 */
	public int getRowspan()
	{
		return rowspan;
	}

	public void setRowspan(int rowspan)
	{
		setDirty(isDirty() || this.rowspan != rowspan);
		this.rowspan = rowspan;
	}

	public Object saveState(FacesContext ctx)
	{
		return new Object[] { super.saveState(ctx), align, valign, colspan, rowspan };
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = (Object[]) saved;
		super.restoreState(ctx, values[0]);
		align = (String) values[1];
		valign = (String) values[2];
		colspan = (Integer) values[3];
		rowspan = (Integer) values[4];
	}
}
