/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * renderer of TableCell.
 */
package ecruiser.render.html;

import ecruiser.render.MarkupElementRenderer;

/**
 * Renders a TableCell as a td element: its value as text, then its children.
 */
public class HTML_TableCellRenderer extends MarkupElementRenderer
{
	public HTML_TableCellRenderer()
	{
		setElementName("td");
	}
}
