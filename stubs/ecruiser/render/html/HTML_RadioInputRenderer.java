/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * renderer of RadioInput.
 */
package ecruiser.render.html;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.model.SelectItem;

import ecruiser.component.RadioInput;

/**
 * Renders a RadioInput as a span of labelled radio buttons, one per choice, that share the
 * component's request parameter; their change events reach the span's onchange handler.
 */
public class HTML_RadioInputRenderer extends HTML_SelectRenderer
{
	public HTML_RadioInputRenderer()
	{
		setElementName("span");
	}

	protected Object getAttributeValue(FacesContext ctx, UIComponent uic, String name)
	{
		return "name".equals(name) || "disabled".equals(name) ? null : super.getAttributeValue(ctx, uic, name);
	}

	public void encodeEnd(FacesContext ctx, UIComponent uic) throws IOException
	{
		RadioInput radio = (RadioInput) uic;
		ResponseWriter writer = ctx.getResponseWriter();
		String current = getFormattedValue(ctx, uic);
		for (SelectItem item : radio.getItems())
		{
			String value = optionValue(ctx, uic, item.getValue());
			writer.startElement("label", uic);
			writer.startElement("input", uic);
			writer.writeAttribute("type", "radio", null);
			writer.writeAttribute("name", getInputName(ctx, uic), null);
			writer.writeAttribute("value", value, null);
			if (value.equals(current))
			{
				writer.writeAttribute("checked", "checked", null);
			}
			if (radio.isDisabled() || item.isDisabled())
			{
				writer.writeAttribute("disabled", "disabled", null);
			}
			writer.endElement("input");
			writer.writeText(item.getLabel(), null);
			writer.endElement("label");
		}
		writer.endElement("span");
	}
}
