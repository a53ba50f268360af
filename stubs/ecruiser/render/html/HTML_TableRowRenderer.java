/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * renderer of TableRow.
 */
package ecruiser.render.html;

import ecruiser.render.MarkupElementRenderer;

/**
 * Renders a TableRow as a tr element: its value as text, then its children.
 */
public class HTML_TableRowRenderer extends MarkupElementRenderer
{
	public HTML_TableRowRenderer()
	{
		setElementName("tr");
	}
}
