/*
 * Stand-in for ecruiser.component.Table of the ecruiser JSF component library (not served by any
 * registry).
 */
package ecruiser.component;

import javax.faces.context.FacesContext;

/**
 * A table element, whose children are TableRows.
 */
public class Table extends SizedElement
{
	private String border;
	private String cellpadding;
	private String cellspacing;

	public String getRendererType()
	{
		return "Table";
	}

	public String getBorder()
	{
		return (String) checkValueBinding("border", border);
	}

	public void setBorder(String border)
	{
		setDirty(isDirty() || ElementState.changed(this.border, border));
		this.border = border;
	}

	public String getCellpadding()
	{
		return (String) checkValueBinding("cellpadding", cellpadding);
	}

	public void setCellpadding(String cellpadding)
	{
		setDirty(isDirty() || ElementState.changed(this.cellpadding, cellpadding));
		this.cellpadding = cellpadding;
	}

	public String getCellspacing()
	{
		return (String) checkValueBinding("cellspacing", cellspacing);
	}

	public void setCellspacing(String cellspacing)
	{
		setDirty(isDirty() || ElementState.changed(this.cellspacing, cellspacing));
		this.cellspacing = cellspacing;
	}

	public Object saveState(FacesContext ctx)
	{
		return new Object[] { super.saveState(ctx), border, cellpadding, cellspacing };
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = (Object[]) saved;
		super.restoreState(ctx, values[0]);
		border = (String) values[1];
		cellpadding = (String) values[2];
		cellspacing = (String) values[3];
	}
}
