/*
 * Stand-in for ecruiser.render.html.HTML_SpanRenderer of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.render.html;

import ecruiser.render.MarkupElementRenderer;

/**
 * Renders a span element: its value as text, then its children.
 */
public class HTML_SpanRenderer extends MarkupElementRenderer
{
	public HTML_SpanRenderer()
	{
		setElementName("span");
	}
}
