/*
 * Stand-in for ecruiser.component.ContentElement of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.component;

import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.faces.component.UIOutput;

import ecruiser.control.ClientEventContext;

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

	public boolean isDirty()
	{
		return state.isDirty();
	}

	public void setDirty(boolean dirty)
	{
		state.setDirty(dirty);
	}

	public Object checkValueBinding(String name, Object localValue)
	{
		return state.checkValueBinding(name, localValue);
	}

	public List<String> getValueBindingAttributes()
	{
		return state.getValueBindingAttributes();
	}

	public void setValueExpression(String name, ValueExpression expression)
	{
		super.setValueExpression(name, expression);
		state.valueExpressionSet(name, expression != null);
	}

	public Object getAttribute(String name)
	{
		return state.getAttribute(name);
	}

	public void setAttribute(String name, Object value)
	{
		state.setAttribute(name, value);
	}

	public UIComponent getChild(int index)
	{
		return state.getChild(index);
	}

	public void addChild(UIComponent child)
	{
		state.addChild(child);
	}

	public void removeChild(int index)
	{
		state.removeChild(index);
	}

	public void clearChildren()
	{
		state.clearChildren();
	}

	public void setAutoId()
	{
		state.setAutoId();
	}

	public boolean getRendersChildren()
	{
		return state.getRendersChildren(super.getRendersChildren());
	}

	public void setRendersChildren(boolean rendersChildren)
	{
		state.setRendersChildren(rendersChildren);
	}

	public String getStyle()
	{
		return state.getStyle();
	}

	public void setStyle(String style)
	{
		state.setStyle(style);
	}

	public String getStyleClass()
	{
		return state.getStyleClass();
	}

	public void setStyleClass(String styleClass)
	{
		state.setStyleClass(styleClass);
	}

	public String getTitle()
	{
		return state.getTitle();
	}

	public void setTitle(String title)
	{
		state.setTitle(title);
	}

	public String getLabelText()
	{
		return state.getLabelText();
	}

	public void setLabelText(String labelText)
	{
		state.setLabelText(labelText);
	}

	public boolean isAjax()
	{
		return state.isAjax();
	}

	public void setAjax(boolean ajax)
	{
		state.setAjax(ajax);
	}

	public Map<String, List<ClientEventContext>> getEventMap()
	{
		return state.getEventMap();
	}

	public void whenDo(String event, String script)
	{
		state.whenDo(event, script);
	}

	public void broadcast(FacesEvent event) throws AbortProcessingException
	{
		if (!state.broadcast(event))
		{
			super.broadcast(event);
		}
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
		return new Object[] { super.saveState(ctx), state.saveState() };
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = (Object[]) saved;
		super.restoreState(ctx, values[0]);
		state.restoreState(values[1]);
	}
}
