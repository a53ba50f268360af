/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * renderer of FieldLayout.
 */
package ecruiser.render.html;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import ecruiser.component.ECComponent;

/**
 * Renders a FieldLayout as a two column table: each rendered child's label text, then the child.
 */
public class HTML_FieldLayoutRenderer extends HTML_DivRenderer
{
	public HTML_FieldLayoutRenderer()
	{
		setElementName("table");
	}

	public void encodeChildren(FacesContext ctx, UIComponent uic) throws IOException
	{
		ResponseWriter writer = ctx.getResponseWriter();
		for (UIComponent child : uic.getChildren())
		{
			if (!child.isRendered())
			{
				continue;
			}
			writer.startElement("tr", uic);
			writer.startElement("td", uic);
			writer.writeAttribute("class", "ec-field-label", null);
			String label = child instanceof ECComponent ? ((ECComponent) child).getLabelText() : null;
			if (label != null)
			{
				writer.startElement("label", uic);
				writer.writeAttribute("for", child.getClientId(ctx), null);
				writer.writeText(label, null);
				writer.endElement("label");
			}
			writer.endElement("td");
			writer.startElement("td", uic);
			writer.writeAttribute("class", "ec-field", null);
			child.encodeAll(ctx);
			writer.endElement("td");
			writer.endElement("tr");
		}
	}
}
