/*
 * Stand-in for ecruiser.component.ComboBox of the ecruiser JSF component library (not served by
 * any registry).
 */
package ecruiser.component;

import javax.faces.context.FacesContext;

/**
 * A select that, when editable, also takes a typed value.
 */
public class ComboBox extends Select
{
	private boolean editable;

	public String getRendererType()
	{
		return "ComboBox";
	}

	/**
	 * @return true if a value may be typed in
	 */
	public boolean isEditable()
	{
		return editable;
	}

	/**
	 * @param editable true to let a value be typed in
	 */
	public void setEditable(boolean editable)
	{
		setDirty(isDirty() || this.editable != editable);
		this.editable = editable;
	}

	/**
	 * @param converterId the id of a registered JSF converter
	 */
	public void setConverter(String converterId)
	{
		setConverter(FacesContext.getCurrentInstance().getApplication().createConverter(converterId));
	}

	public Object saveState(FacesContext ctx)
	{
		return new Object[] { super.saveState(ctx), editable };
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = (Object[]) saved;
		super.restoreState(ctx, values[0]);
		editable = (Boolean) values[1];
	}
}
