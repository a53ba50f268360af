/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * renderer of Table.
 */
package ecruiser.render.html;

import ecruiser.render.MarkupElementRenderer;

/**
 * Renders a Table as a table element: its value as text, then its children.
 */
public class HTML_TableRenderer extends MarkupElementRenderer
{
	public HTML_TableRenderer()
	{
		setElementName("table");
	}
}
