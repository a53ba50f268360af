/*
 * Stand-in for ecruiser.component.ClientEventSource of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.component;

import java.util.List;
import java.util.Map;

import ecruiser.control.ClientEventContext;

/**
 * A component whose client side events have handlers: client scripts, or server method
 * expressions ("#{bean.method}") that receive a ClientEvent.
 */
public interface ClientEventSource
{
	/**
	 * @return the handlers of each event name ("onclick", "onchange"...)
	 */
	Map<String, List<ClientEventContext>> getEventMap();

	/**
	 * Adds a handler to an event.
	 *
	 * @param event the event name, such as "onclick"
	 * @param script a client script, or a server method expression "#{...}"
	 */
	void whenDo(String event, String script);
}
