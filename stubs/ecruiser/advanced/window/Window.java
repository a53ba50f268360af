/*
 * Stand-in for ecruiser.advanced.window.Window of the ecruiser JSF component library (not served
 * by any registry).
 */
package ecruiser.advanced.window;

import javax.faces.context.FacesContext;

import ecruiser.component.Div;

/**
 * A modal window: shown over the page with its title while open, absent from the page while
 * closed. The fields of a closed window take no part in the request processing.
 */
public class Window extends Div
{
	private boolean visible;

	public String getRendererType()
	{
		return "Window";
	}

	/**
	 * Shows the window.
	 */
	public void open()
	{
		visible = true;
		setDirty(true);
	}

	/**
	 * Hides the window.
	 */
	public void close()
	{
		visible = false;
		setDirty(true);
	}

	/**
	 * @return true while the window is open
	 */
	public boolean isVisible()
	{
		return visible;
	}

	public void processDecodes(FacesContext ctx)
	{
		if (visible)
		{
			super.processDecodes(ctx);
		}
	}

	public void processValidators(FacesContext ctx)
	{
		if (visible)
		{
			super.processValidators(ctx);
		}
	}

	public void processUpdates(FacesContext ctx)
	{
		if (visible)
		{
			super.processUpdates(ctx);
		}
	}

	public Object saveState(FacesContext ctx)
	{
		return new Object[] { super.saveState(ctx), visible };
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = (Object[]) saved;
		super.restoreState(ctx, values[0]);
		visible = (Boolean) values[1];
	}
}
