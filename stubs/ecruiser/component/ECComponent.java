/*
 * Stand-in for ecruiser.component.ECComponent of the ecruiser JSF component library (not served
 * by any registry).
 */
package ecruiser.component;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * The members shared by every component of the library, whatever JSF base class it extends.
 * A component is dirty from its creation or a change of its state until it is rendered.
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
	boolean isDirty();

	/**
	 * @param dirty true if the component must be rendered again
	 */
	void setDirty(boolean dirty);

	/**
	 * @param name a property name
	 * @param localValue the property's local value
	 * @return the local value if set, else the value of the property's value expression, or null
	 */
	Object checkValueBinding(String name, Object localValue);

	/**
	 * @return the names of the properties that have a value expression
	 */
	List<String> getValueBindingAttributes();

	/**
	 * @param name an attribute name
	 * @return the attribute (or property) value
	 */
	Object getAttribute(String name);

	/**
	 * @param name an attribute name
	 * @param value the value; null removes the attribute
	 */
	void setAttribute(String name, Object value);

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
	UIComponent getChild(int index);

	/**
	 * @param child the component to append
	 */
	void addChild(UIComponent child);

	/**
	 * @param index the index of the child to remove
	 */
	void removeChild(int index);

	/**
	 * Removes every child.
	 */
	void clearChildren();

	/**
	 * Gives the component a unique id from the view root.
	 */
	void setAutoId();

	/**
	 * @param rendersChildren true if the component's renderer encodes the children
	 */
	void setRendersChildren(boolean rendersChildren);

	/**
	 * @return the CSS style
	 */
	String getStyle();

	/**
	 * @param style the CSS style
	 */
	void setStyle(String style);

	/**
	 * @return the CSS class
	 */
	String getStyleClass();

	/**
	 * @param styleClass the CSS class
	 */
	void setStyleClass(String styleClass);

	/**
	 * @return the title
	 */
	String getTitle();

	/**
	 * @param title the title
	 */
	void setTitle(String title);

	/**
	 * @return the label shown beside the component by a FieldLayout, or as a column header
	 */
	String getLabelText();

	/**
	 * @param labelText the label
	 */
	void setLabelText(String labelText);

	/**
	 * @return true if a change (or click) of the component is sent to the server at once
	 */
	boolean isAjax();

	/**
	 * @param ajax true to send a change (or click) of the component to the server at once
	 */
	void setAjax(boolean ajax);
}
