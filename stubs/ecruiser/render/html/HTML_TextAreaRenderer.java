/*
 * Stand-in for ecruiser.render.html.HTML_TextAreaRenderer of the ecruiser JSF component library
 * (not served by any registry).
 */
package ecruiser.render.html;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Renders a textarea element, its value as content.
 */
public class HTML_TextAreaRenderer extends HTML_InputRenderer
{
	public HTML_TextAreaRenderer()
	{
		setElementName("textarea");
	}

	protected Object getAttributeValue(FacesContext ctx, UIComponent uic, String name)
	{
		return "value".equals(name) ? null : super.getAttributeValue(ctx, uic, name);
	}

	public void encodeEnd(FacesContext ctx, UIComponent uic) throws IOException
	{
		String text = getFormattedValue(ctx, uic);
		if (text != null)
		{
			ctx.getResponseWriter().writeText(text, "value");
		}
		super.encodeEnd(ctx, uic);
	}
}
