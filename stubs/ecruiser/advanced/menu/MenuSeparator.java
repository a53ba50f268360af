/*
 * Stand-in for ecruiser.advanced.menu.MenuSeparator of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.advanced.menu;

import ecruiser.component.ContentElement;

/**
 * A separator between menu or toolbar items: an empty span of class "ec-separator" unless another
 * class is set.
 */
public class MenuSeparator extends ContentElement
{
	public String getRendererType()
	{
		return "Span";
	}

	public String getStyleClass()
	{
		String styleClass = super.getStyleClass();
		return styleClass != null ? styleClass : "ec-separator";
	}
}
