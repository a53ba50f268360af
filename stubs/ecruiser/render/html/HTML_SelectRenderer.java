/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * renderer of Select.
 */
package ecruiser.render.html;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.model.SelectItem;

import ecruiser.component.Select;

/**
 * Renders a select element with an option for each choice (and a blank one first if asked). A
 * submitted option becomes the value of the choice it stands for, unless the select has its own
 * converter.
 */
public class HTML_SelectRenderer extends HTML_InputRenderer
{
	public HTML_SelectRenderer()
	{
		setElementName("select");
	}

	protected Object getAttributeValue(FacesContext ctx, UIComponent uic, String name)
	{
		return "value".equals(name) ? null : super.getAttributeValue(ctx, uic, name);
	}

	public void encodeEnd(FacesContext ctx, UIComponent uic) throws IOException
	{
		Select select = (Select) uic;
		ResponseWriter writer = ctx.getResponseWriter();
		String current = getFormattedValue(ctx, uic);
		if (select.isIncludeBlank())
		{
			writeOption(writer, uic, "", "", current);
		}
		for (SelectItem item : select.getItems())
		{
			writeOption(writer, uic, optionValue(ctx, uic, item.getValue()), item.getLabel(), current);
		}
		super.encodeEnd(ctx, uic);
	}

	/**
	 * Converts with the select's own converter or the converter of the value expression's type,
	 * else gives the value of the choice whose option was submitted.
	 */
	public Object getConvertedValue(FacesContext ctx, UIComponent uic, Object submittedValue)
	{
		if (getConverter(ctx, uic) == null)
		{
			Select select = (Select) uic;
			if ("".equals(submittedValue))
			{
				return null;
			}
			for (SelectItem item : select.getItems())
			{
				if (optionValue(ctx, uic, item.getValue()).equals(submittedValue))
				{
					return item.getValue();
				}
			}
		}
		return super.getConvertedValue(ctx, uic, submittedValue);
	}

	/**
	 * @return the text an option stands for a choice value with
	 */
	protected String optionValue(FacesContext ctx, UIComponent uic, Object value)
	{
		Converter converter = ((Select) uic).getConverter();
		if (value == null)
		{
			return "";
		}
		return converter != null ? converter.getAsString(ctx, uic, value) : value.toString();
	}

	/**
	 * Writes an option, selected when its value is the current one.
	 */
	protected static void writeOption(ResponseWriter writer, UIComponent uic, String value, String label, String current) throws IOException
	{
		writer.startElement("option", uic);
		writer.writeAttribute("value", value, null);
		if (value.equals(current == null ? "" : current))
		{
			writer.writeAttribute("selected", "selected", null);
		}
		writer.writeText(label == null ? value : label, null);
		writer.endElement("option");
	}
}
