/*
 * Stand-in for ecruiser.control.ClientEventContext of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.control;

import javax.faces.component.UIComponent;

/**
 * One handler of a component's client event: here a client script.
 */
public class ClientEventContext
{
	private final String script;
	private final UIComponent component;

	/**
	 * @param component the component the event belongs to
	 * @param script the handler
	 */
	public ClientEventContext(UIComponent component, String script)
	{
		this.component = component;
		this.script = script;
	}

	/**
	 * @return the component the event belongs to
	 */
	public UIComponent getComponent()
	{
		return component;
	}

	/**
	 * @return the handler
	 */
	public String getScript()
	{
		return script;
	}
}
