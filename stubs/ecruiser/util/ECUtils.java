/*
 * Stand-in for ecruiser.util.ECUtils of the ecruiser JSF component library (not served by any
 * registry): only the members that this project calls.
 */
package ecruiser.util;

import javax.faces.component.UIComponent;

import ecruiser.component.ECComponent;

/**
 * Component helpers.
 */
public class ECUtils
{
	/**
	 * Marks a component to be rendered again: the component itself if it is one of the library's,
	 * else its nearest such ancestor.
	 *
	 * @param component the component that changed
	 */
	public static void addDirtyComponent(UIComponent component)
	{
		for (UIComponent c = component; c != null; c = c.getParent())
		{
			if (c instanceof ECComponent)
			{
				((ECComponent) c).setDirty(true);
				return;
			}
		}
	}
}
