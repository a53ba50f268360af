/*
 * Stand-in for ecruiser.component.ECComponent of the ecruiser JSF component library (not served
 * by any registry).
 */
package ecruiser.component;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import ecruiser.control.ClientEventContext;

/**
 * The members shared by every component of the library, whatever JSF base class it extends.
 * A component is dirty from its creation or a change of its state until it is rendered. The
 * default methods forward to the component's ElementState.
 */
public interface ECComponent extends ClientEventSource
{
	/** The component family of every component of the library. */
	String COMPONENT_FAMILY = "ecruiser";

	/**
	 * @return the shared state that renderers work with
	 */
	ElementState getElementState();

	/**
	 * @return true if the component changed since it was last rendered
	 */
	default boolean isDirty()
	{
		return getElementState().isDirty();
	}

	/**
	 * @param dirty true if the component must be rendered again
	 */
	default void setDirty(boolean dirty)
	{
		getElementState().setDirty(dirty);
	}

	/**
	 * @param name a property name
	 * @param localValue the property's local value
	 * @return the local value if set, else the value of the property's value expression, or null
	 */
	default Object checkValueBinding(String name, Object localValue)
	{
		return getElementState().checkValueBinding(name, localValue);
	}

	/**
	 * @return the names of the properties that have a value expression
	 */
	default List<String> getValueBindingAttributes()
	{
		return getElementState().getValueBindingAttributes();
	}

	/**
	 * @param name an attribute name
	 * @return the attribute (or property) value
	 */
	default Object getAttribute(String name)
	{
		return getElementState().getAttribute(name);
	}

	/**
	 * @param name an attribute name
	 * @param value the value; null removes the attribute
	 */
	default void setAttribute(String name, Object value)
	{
		getElementState().setAttribute(name, value);
	}

	/**
	 * @return the children
	 */
	List<UIComponent> getChildren();

	/**
	 * @return the number of children
	 */
	int getChildCount();

	/**
	 * @param index a child index
	 * @return the child
	 */
	default UIComponent getChild(int index)
	{
		return getElementState().getChild(index);
	}

	/**
	 * @param child the component to append
	 */
	default void addChild(UIComponent child)
	{
		getElementState().addChild(child);
	}

	/**
	 * @param index the index of the child to remove
	 */
	default void removeChild(int index)
	{
		getElementState().removeChild(index);
	}

	/**
	 * Removes every child.
	 */
	default void clearChildren()
	{
		getElementState().clearChildren();
	}

	/**
	 * Gives the component a unique id from the view root.
	 */
	default void setAutoId()
	{
		getElementState().setAutoId();
	}

	/**
	 * @param rendersChildren true if the component's renderer encodes the children
	 */
	default void setRendersChildren(boolean rendersChildren)
	{
		getElementState().setRendersChildren(rendersChildren);
	}

	/**
	 * @return the CSS style
	 */
	default String getStyle()
	{
		return getElementState().getStyle();
	}

	/**
	 * @param style the CSS style
	 */
	default void setStyle(String style)
	{
		getElementState().setStyle(style);
	}

	/**
	 * @return the CSS class
	 */
	default String getStyleClass()
	{
		return getElementState().getStyleClass();
	}

	/**
	 * @param styleClass the CSS class
	 */
	default void setStyleClass(String styleClass)
	{
		getElementState().setStyleClass(styleClass);
	}

	/**
	 * @return the title
	 */
	default String getTitle()
	{
		return getElementState().getTitle();
	}

	/**
	 * @param title the title
	 */
	default void setTitle(String title)
	{
		getElementState().setTitle(title);
	}

	/**
	 * @return the label shown beside the component by a FieldLayout, or as a column header
	 */
	default String getLabelText()
	{
		return getElementState().getLabelText();
	}

	/**
	 * @param labelText the label
	 */
	default void setLabelText(String labelText)
	{
		getElementState().setLabelText(labelText);
	}

	/**
	 * @return true if a change (or click) of the component is sent to the server at once
	 */
	default boolean isAjax()
	{
		return getElementState().isAjax();
	}

	/**
	 * @param ajax true to send a change (or click) of the component to the server at once
	 */
	default void setAjax(boolean ajax)
	{
		getElementState().setAjax(ajax);
	}

	default Map<String, List<ClientEventContext>> getEventMap()
	{
		return getElementState().getEventMap();
	}

	default void whenDo(String event, String script)
	{
		getElementState().whenDo(event, script);
	}
}
