/*
 * Stand-in for ecruiser.control.ClientServerEventContext of the ecruiser JSF component library
 * (not served by any registry).
 */
package ecruiser.control;

import javax.el.MethodNotFoundException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import ecruiser.util.FacesUtils;

/**
 * A handler of a client event that runs on the server: a method expression that takes the
 * ClientEvent (an ActionEvent), or no argument.
 */
public class ClientServerEventContext extends ClientEventContext
{
	/**
	 * @param component the component the event belongs to
	 * @param methodExpression the method expression, "#{bean.method}"
	 */
	public ClientServerEventContext(UIComponent component, String methodExpression)
	{
		super(component, methodExpression);
	}

	/**
	 * Calls the method with the event, or with no argument if it takes none.
	 *
	 * @param ctx the faces context
	 * @param event the event
	 */
	public void invoke(FacesContext ctx, ClientEvent event)
	{
		try
		{
			FacesUtils.createMethodBinding(getScript(), new Class[] { ActionEvent.class }).invoke(ctx, new Object[] { event });
		}
		catch (MethodNotFoundException e)
		{
			FacesUtils.createMethodBinding(getScript(), new Class[0]).invoke(ctx, new Object[0]);
		}
		catch (javax.faces.el.MethodNotFoundException e)
		{
			FacesUtils.createMethodBinding(getScript(), new Class[0]).invoke(ctx, new Object[0]);
		}
	}
}
