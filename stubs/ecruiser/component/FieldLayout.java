/*
 * Stand-in for ecruiser.component.FieldLayout of the ecruiser JSF component library (not served
 * by any registry).
 */
package ecruiser.component;

/**
 * A form layout: one row per child, the child's label text beside it.
 */
public class FieldLayout extends Div
{
	public String getRendererType()
	{
		return "FieldLayout";
	}
}
