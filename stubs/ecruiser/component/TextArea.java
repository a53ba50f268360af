/*
 * Stand-in for ecruiser.component.TextArea of the ecruiser JSF component library (not served by
 * any registry).
 */
package ecruiser.component;

/**
 * A textarea element.
 */
public class TextArea extends EditableElement
{
	public String getRendererType()
	{
		return "TextArea";
	}
}
