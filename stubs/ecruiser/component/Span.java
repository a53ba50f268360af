/*
 * Stand-in for ecruiser.component.Span of the ecruiser JSF component library (not served by any
 * registry).
 */
package ecruiser.component;

/**
 * A span element: its value as text, then its children.
 */
public class Span extends ContentElement
{
	public String getRendererType()
	{
		return "Span";
	}
}
