/*
 * Stand-in for ecruiser.control.ClientEvent of the ecruiser JSF component library (not served by
 * any registry).
 */
package ecruiser.control;

import javax.faces.event.ActionEvent;

/**
 * The server side event of a client event handler; its source is the component the handler
 * belongs to. Being an ActionEvent, it is passed to action listener methods.
 */
public class ClientEvent extends ActionEvent
{
	private final ClientServerEventContext context;

	/**
	 * @param context the handler the event is for
	 */
	public ClientEvent(ClientServerEventContext context)
	{
		super(context.getComponent());
		this.context = context;
	}

	/**
	 * @return the handler the event is for
	 */
	public ClientServerEventContext getContext()
	{
		return context;
	}
}
