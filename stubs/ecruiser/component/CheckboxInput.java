/*
 * Stand-in for ecruiser.component.CheckboxInput of the ecruiser JSF component library (not served
 * by any registry).
 */
package ecruiser.component;

/**
 * A check box whose value is a Boolean.
 */
public class CheckboxInput extends Input
{
	public String getRendererType()
	{
		return "CheckboxInput";
	}
}
