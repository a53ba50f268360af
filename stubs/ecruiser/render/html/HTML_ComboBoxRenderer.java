/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * renderer of ComboBox.
 */
package ecruiser.render.html;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.model.SelectItem;

import ecruiser.component.ComboBox;

/**
 * Renders a ComboBox as a select, or, when editable, as a text input that proposes the choices
 * (a datalist).
 */
public class HTML_ComboBoxRenderer extends HTML_SelectRenderer
{
	public void encodeBegin(FacesContext ctx, UIComponent uic) throws IOException
	{
		setElementName(((ComboBox) uic).isEditable() ? "input" : "select");
		super.encodeBegin(ctx, uic);
	}

	protected Object getAttributeValue(FacesContext ctx, UIComponent uic, String name)
	{
		if (((ComboBox) uic).isEditable() && "value".equals(name))
		{
			return getFormattedValue(ctx, uic);
		}
		return super.getAttributeValue(ctx, uic, name);
	}

	protected void writeAttribute(String name, UIComponent uic, FacesContext ctx) throws IOException
	{
		super.writeAttribute(name, uic, ctx);
		if ("name".equals(name) && ((ComboBox) uic).isEditable())
		{
			ctx.getResponseWriter().writeAttribute("type", "text", null);
			ctx.getResponseWriter().writeAttribute("list", uic.getClientId(ctx) + ":list", null);
		}
	}

	public void encodeEnd(FacesContext ctx, UIComponent uic) throws IOException
	{
		ComboBox combo = (ComboBox) uic;
		if (!combo.isEditable())
		{
			super.encodeEnd(ctx, uic);
			return;
		}
		ResponseWriter writer = ctx.getResponseWriter();
		writer.endElement("input");
		writer.startElement("datalist", uic);
		writer.writeAttribute("id", uic.getClientId(ctx) + ":list", null);
		for (SelectItem item : combo.getItems())
		{
			writeOption(writer, uic, optionValue(ctx, uic, item.getValue()), item.getLabel(), null);
		}
		writer.endElement("datalist");
	}
}
