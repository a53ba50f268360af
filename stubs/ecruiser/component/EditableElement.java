/*
 * Stand-in for ecruiser.component.EditableElement of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.component;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.faces.component.UIInput;

/**
 * The base of the input elements: a JSF input with a disabled flag, an optional request
 * parameter name and an onchange handler.
 */
public abstract class EditableElement extends UIInput implements ECComponent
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

	private Boolean disabled;
	private String name;
	private String onchange;

	/**
	 * @return true if the element takes no input
	 */
	public boolean isDisabled()
	{
		Boolean value = (Boolean) checkValueBinding("disabled", disabled);
		return value != null && value.booleanValue();
	}

	/**
	 * @param disabled true if the element takes no input
	 */
	public void setDisabled(boolean disabled)
	{
		state.setDirty(state.isDirty() || ElementState.changed(this.disabled, disabled));
		this.disabled = Boolean.valueOf(disabled);
	}

	/**
	 * @return the request parameter name, or null for the client id
	 */
	public String getName()
	{
		return (String) checkValueBinding("name", name);
	}

	/**
	 * @param name the request parameter name
	 */
	public void setName(String name)
	{
		state.setDirty(state.isDirty() || ElementState.changed(this.name, name));
		this.name = name;
	}

	/**
	 * @return the change handler: a client script or a server method expression
	 */
	public String getOnchange()
	{
		return onchange;
	}

	/**
	 * @param onchange the change handler: a client script or a server method expression
	 */
	public void setOnchange(String onchange)
	{
		state.replaceHandler("onchange", this.onchange, onchange);
		this.onchange = onchange;
	}

	public void setValue(Object value)
	{
		state.setDirty(state.isDirty() || ElementState.changed(getLocalValue(), value));
		super.setValue(value);
	}

	public Object saveState(FacesContext ctx)
	{
		return state.saveState(super.saveState(ctx), disabled, name, onchange);
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = state.restoreState(saved, inherited -> super.restoreState(ctx, inherited));
		disabled = (Boolean) values[2];
		name = (String) values[3];
		onchange = (String) values[4];
	}
}
