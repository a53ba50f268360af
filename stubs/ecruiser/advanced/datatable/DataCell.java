/*
 * Stand-in for ecruiser.advanced.datatable.DataCell of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.advanced.datatable;

import javax.faces.context.FacesContext;

import ecruiser.component.ContentElement;
import ecruiser.component.ElementState;

/**
 * A column of a DataRow: its label text heads the column, its children (or else its value) fill
 * each row's cell. A sort property makes the column sortable.
 */
public class DataCell extends ContentElement
{
	private String sortProperty;

	/**
	 * @return null: the table's renderer writes the cell
	 */
	public String getRendererType()
	{
		return null;
	}

	/**
	 * @return the row property (or column) the column sorts by, or null
	 */
	public String getSortProperty()
	{
		return (String) checkValueBinding("sortProperty", sortProperty);
	}

	/**
	 * @param sortProperty the row property (or column) the column sorts by
	 */
	public void setSortProperty(String sortProperty)
	{
		setDirty(isDirty() || ElementState.changed(this.sortProperty, sortProperty));
		this.sortProperty = sortProperty;
	}

	public Object saveState(FacesContext ctx)
	{
		return new Object[] { super.saveState(ctx), sortProperty };
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = (Object[]) saved;
		super.restoreState(ctx, values[0]);
		sortProperty = (String) values[1];
	}
}
