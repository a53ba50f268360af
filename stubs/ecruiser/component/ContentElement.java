/*
 * Stand-in for ecruiser.component.ContentElement of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.component;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.faces.component.UIOutput;

/**
 * The base of the elements that hold content: a value shown as text, and children.
 */
public abstract class ContentElement extends UIOutput implements ECComponent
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
	 * @return the value as text, or null
	 */
	public String getText()
	{
		Object value = getValue();
		return value == null ? null : value.toString();
	}

	/**
	 * @param text the text to show
	 */
	public void setText(String text)
	{
		setValue(text);
	}

	public void setValue(Object value)
	{
		state.setDirty(state.isDirty() || ElementState.changed(getLocalValue(), value));
		super.setValue(value);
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
