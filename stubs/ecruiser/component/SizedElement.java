/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * width and height that Div, Table and TableCell share.
 */
package ecruiser.component;

import javax.faces.context.FacesContext;

/**
 * A content element with a width and a height.
 */
public abstract class SizedElement extends ContentElement
{
	private String width;
	private String height;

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
