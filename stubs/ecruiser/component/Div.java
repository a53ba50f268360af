/*
 * Stand-in for ecruiser.component.Div of the ecruiser JSF component library (not served by any
 * registry).
 */
package ecruiser.component;

/**
 * A div element: its value as text, then its children.
 */
public class Div extends SizedElement
{
	public String getRendererType()
	{
		return "Div";
	}
}
