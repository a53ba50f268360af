/*
 * Stand-in for ecruiser.component.Button of the ecruiser JSF component library (not served by any
 * registry).
 */
package ecruiser.component;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.faces.component.UICommand;

/**
 * A button: a JSF command whose onclick handler may be a server method expression.
 */
public class Button extends UICommand implements ECComponent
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

	private String type;
	private Boolean disabled;
	private String onclick;

	public String getRendererType()
	{
		return "Button";
	}

	/**
	 * @return the button type ("submit", "button"...), or null
	 */
	public String getType()
	{
		return (String) checkValueBinding("type", type);
	}

	/**
	 * @param type the button type
	 */
	public void setType(String type)
	{
		state.setDirty(state.isDirty() || ElementState.changed(this.type, type));
		this.type = type;
	}

	/**
	 * @return true if the button cannot be clicked
	 */
	public boolean getDisabled()
	{
		Boolean value = (Boolean) checkValueBinding("disabled", disabled);
		return value != null && value.booleanValue();
	}

	/**
	 * @param disabled true if the button cannot be clicked
	 */
	public void setDisabled(boolean disabled)
	{
		state.setDirty(state.isDirty() || ElementState.changed(this.disabled, disabled));
		this.disabled = Boolean.valueOf(disabled);
	}

	/**
	 * @return the click handler: a client script or a server method expression
	 */
	public String getOnclick()
	{
		return onclick;
	}

	/**
	 * @param onclick the click handler: a client script or a server method expression
	 */
	public void setOnclick(String onclick)
	{
		state.replaceHandler("onclick", this.onclick, onclick);
		this.onclick = onclick;
	}

	public void setValue(Object value)
	{
		state.setDirty(state.isDirty() || ElementState.changed(super.getValue(), value));
		super.setValue(value);
	}

	public Object saveState(FacesContext ctx)
	{
		return state.saveState(super.saveState(ctx), type, disabled, onclick);
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = state.restoreState(saved, inherited -> super.restoreState(ctx, inherited));
		type = (String) values[2];
		disabled = (Boolean) values[3];
		onclick = (String) values[4];
	}
}
