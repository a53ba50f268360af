/*
 * Stand-in for ecruiser.render.html.HTML_DivRenderer of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.render.html;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import ecruiser.component.Div;
import ecruiser.render.MarkupElementRenderer;

/**
 * Renders a Div as a div element; its width and height join its style.
 */
public class HTML_DivRenderer extends MarkupElementRenderer
{
	public HTML_DivRenderer()
	{
		setElementName("div");
	}

	protected Object getAttributeValue(FacesContext ctx, UIComponent uic, String name)
	{
		Object value = super.getAttributeValue(ctx, uic, name);
		if ("style".equals(name) && uic instanceof Div)
		{
			Div div = (Div) uic;
			StringBuilder style = new StringBuilder();
			if (div.getWidth() != null)
			{
				style.append("width:").append(div.getWidth()).append(';');
			}
			if (div.getHeight() != null)
			{
				style.append("height:").append(div.getHeight()).append(';');
			}
			if (value != null)
			{
				style.append(value);
			}
			return style.length() > 0 ? style.toString() : null;
		}
		return value;
	}
}
