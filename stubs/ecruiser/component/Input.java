/*
 * Stand-in for ecruiser.component.Input of the ecruiser JSF component library (not served by any
 * registry).
 */
package ecruiser.component;

import javax.faces.context.FacesContext;

/**
 * An input element of a given type (text when none is set).
 */
public class Input extends EditableElement
{
	private String type;
	private String size;

	public String getRendererType()
	{
		return "Input";
	}

	/**
	 * @return the input type, or null for text
	 */
	public String getType()
	{
		return (String) checkValueBinding("type", type);
	}

	/**
	 * @param type the input type ("text", "hidden", "radio"...)
	 */
	public void setType(String type)
	{
		setDirty(isDirty() || ElementState.changed(this.type, type));
		this.type = type;
	}

	/**
	 * @return the visible width in characters, or null
	 */
	public String getSize()
	{
		return (String) checkValueBinding("size", size);
	}

	/**
	 * @param size the visible width in characters
	 */
	public void setSize(String size)
	{
		setDirty(isDirty() || ElementState.changed(this.size, size));
		this.size = size;
	}

	public Object saveState(FacesContext ctx)
	{
		return new Object[] { super.saveState(ctx), type, size };
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = (Object[]) saved;
		super.restoreState(ctx, values[0]);
		type = (String) values[1];
		size = (String) values[2];
	}
}
