/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * renderer of CheckboxInput.
 */
package ecruiser.render.html;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Renders a check box, checked when the value is true. A form without the check box's parameter
 * was submitted with the box unchecked.
 */
public class HTML_CheckboxInputRenderer extends HTML_InputRenderer
{
	protected boolean checkForSubmittedValue(FacesContext ctx, UIComponent uic)
	{
		return true;
	}

	protected Object getRequestValue(FacesContext ctx, UIComponent uic)
	{
		return String.valueOf(ctx.getExternalContext().getRequestParameterMap().containsKey(getInputName(ctx, uic)));
	}

	public Object getConvertedValue(FacesContext ctx, UIComponent uic, Object submittedValue)
	{
		return Boolean.valueOf((String) submittedValue);
	}

	protected Object getAttributeValue(FacesContext ctx, UIComponent uic, String name)
	{
		if ("type".equals(name))
		{
			return "checkbox";
		}
		if ("value".equals(name))
		{
			return "true";
		}
		return super.getAttributeValue(ctx, uic, name);
	}

	protected void writeAttribute(String name, UIComponent uic, FacesContext ctx) throws java.io.IOException
	{
		super.writeAttribute(name, uic, ctx);
		if ("value".equals(name) && Boolean.parseBoolean(super.getFormattedValue(ctx, uic)))
		{
			ctx.getResponseWriter().writeAttribute("checked", "checked", null);
		}
	}
}
