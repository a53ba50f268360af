/*
 * Stand-in for ecruiser.component.Div of the ecruiser JSF component library (not served by any
 * registry).
 */
package ecruiser.component;

import javax.faces.context.FacesContext;

/**
 * A div element: its value as text, then its children.
 */
public class Div extends ContentElement
{
	private String width;
	private String height;

	public String getRendererType()
	{
		return "Div";
	}

	/**
	 * @return the CSS width, or null
	 */
	public String getWidth()
	{
		return (String) checkValueBinding("width", width);
	}

	/**
	 * @param width the CSS width
	 */
	public void setWidth(String width)
	{
		setDirty(isDirty() || ElementState.changed(this.width, width));
		this.width = width;
	}

	/**
	 * @return the CSS height, or null
	 */
	public String getHeight()
	{
		return (String) checkValueBinding("height", height);
	}

	/**
	 * @param height the CSS height
	 */
	public void setHeight(String height)
	{
		setDirty(isDirty() || ElementState.changed(this.height, height));
		this.height = height;
	}

	public Object saveState(FacesContext ctx)
	{
		return new Object[] { super.saveState(ctx), width, height };
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = (Object[]) saved;
		super.restoreState(ctx, values[0]);
		width = (String) values[1];
		height = (String) values[2];
	}
}
