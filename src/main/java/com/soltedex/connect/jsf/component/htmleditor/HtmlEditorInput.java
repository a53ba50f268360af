package com.soltedex.connect.jsf.component.htmleditor;

import ecruiser.component.TextArea;

import javax.faces.context.FacesContext;

/**
 * A TextArea that is rendered as an HTML editor, of the given size, with the named toolbar set,
 * whose script files are found under the base path.
 */
public class HtmlEditorInput extends TextArea
{
	private String width;
	private String height;
	private String toolbarSet;
	private String basePath;

	public String getRendererType()
	{
		// Selects the renderer registered under this type.
		return "HtmlEditorInput";
	}

	public Object saveState(FacesContext context)
	{
		// The superclass state comes first. The order must match restoreState: width, height,
		// toolbarSet and basePath at indexes 1 to 4.
		return new Object[] { super.saveState(context), width, height, toolbarSet, basePath };
	}

	public void restoreState(FacesContext context, Object state)
	{
		// Reads the array that saveState wrote. Index 0 is handed back to TextArea.
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		width = (String) values[1];
		height = (String) values[2];
		toolbarSet = (String) values[3];
		basePath = (String) values[4];
	}

	/**
	 * Each getter prefers the value expression of the same name, when the page sets one.
	 */
	public String getWidth()
	{
		return (String) checkValueBinding("width", width);
	}

	public void setWidth(String width)
	{
		this.width = width;
		setDirty(true);
	}

	public String getHeight()
	{
		return (String) checkValueBinding("height", height);
	}

	public void setHeight(String height)
	{
		this.height = height;
		setDirty(true);
	}

	public String getToolbarSet()
	{
		return (String) checkValueBinding("toolbarSet", toolbarSet);
	}

	public void setToolbarSet(String toolbarSet)
	{
		this.toolbarSet = toolbarSet;
		setDirty(true);
	}

	public String getBasePath()
	{
		return (String) checkValueBinding("basePath", basePath);
	}

	public void setBasePath(String basePath)
	{
		this.basePath = basePath;
		setDirty(true);
	}
}
