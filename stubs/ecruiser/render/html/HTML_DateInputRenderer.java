/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * renderer of DateInput and DateTimeInput.
 */
package ecruiser.render.html;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import ecruiser.advanced.calendar.DateInput;

/**
 * Renders a date input as a text input that shows its pattern as placeholder; the "input_style"
 * attribute, when set, is the input's style.
 */
public class HTML_DateInputRenderer extends HTML_InputRenderer
{
	protected Object getAttributeValue(FacesContext ctx, UIComponent uic, String name)
	{
		if ("type".equals(name))
		{
			return "text";
		}
		if ("style".equals(name) && uic.getAttributes().get("input_style") != null)
		{
			return uic.getAttributes().get("input_style");
		}
		return super.getAttributeValue(ctx, uic, name);
	}

	protected void writeAttribute(String name, UIComponent uic, FacesContext ctx) throws IOException
	{
		super.writeAttribute(name, uic, ctx);
		if ("type".equals(name))
		{
			ctx.getResponseWriter().writeAttribute("placeholder", ((DateInput) uic).getPattern(), null);
		}
	}
}
