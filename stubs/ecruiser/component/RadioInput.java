/*
 * Stand-in for ecruiser.component.RadioInput of the ecruiser JSF component library (not served by
 * any registry).
 */
package ecruiser.component;

/**
 * A group of radio buttons, one for each choice.
 */
public class RadioInput extends Select
{
	public String getRendererType()
	{
		return "RadioInput";
	}
}
