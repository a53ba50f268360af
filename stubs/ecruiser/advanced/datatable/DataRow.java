/*
 * Stand-in for ecruiser.advanced.datatable.DataRow of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.advanced.datatable;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.faces.component.UIColumn;

import ecruiser.component.ECComponent;
import ecruiser.component.ElementState;

/**
 * One line of each table row, made of DataCells (a table with two DataRows shows two lines per
 * row). As a JSF column, its cells are processed once per row.
 */
public class DataRow extends UIColumn implements ECComponent
{
	private final ElementState state = new ElementState(this);

	public String getFamily()
	{
		return ECComponent.COMPONENT_FAMILY;
	}

	public ElementState getElementState()
	{
		return state;
	}

	public void setValueExpression(String name, ValueExpression expression)
	{
		state.setValueExpression(name, expression, super::setValueExpression);
	}

	public boolean getRendersChildren()
	{
		return state.getRendersChildren(super.getRendersChildren());
	}

	public void broadcast(FacesEvent event) throws AbortProcessingException
	{
		state.broadcast(event, super::broadcast);
	}

	/**
	 * @return null: the table's renderer writes the row
	 */
	public String getRendererType()
	{
		return null;
	}

	public Object saveState(FacesContext ctx)
	{
		return state.saveState(super.saveState(ctx));
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		state.restoreState(saved, inherited -> super.restoreState(ctx, inherited));
	}
}
