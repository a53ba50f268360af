/*
 * Stand-in for ecruiser.control.ResponderManager of the ecruiser JSF component library (not served
 * by any registry). It is also the phase listener, registered in META-INF/faces-config.xml, that
 * answers the responder URLs.
 */
package ecruiser.control;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.servlet.http.HttpServletResponse;

/**
 * Gives responders URLs, and answers a request for such a URL with the responder's own response
 * once the view is restored.
 */
public class ResponderManager implements PhaseListener
{
	/** The request parameter that names the responder. */
	public static final String RESPONDER_PARAM = "ec_responder";

	/**
	 * Returns the URL that a responder answers: the current view's URL with the responder's name
	 * as request parameter (a query string follows, so more parameters are added with '&').
	 * A non-static responder is kept in the session until then.
	 *
	 * @param responder the responder
	 * @param ctx the faces context
	 * @return the URL
	 */
	public static String encodeResponder(Responder responder, FacesContext ctx)
	{
		String key;
		if (responder.isStatic())
		{
			key = responder.getClass().getName();
		}
		else
		{
			SessionManager.getCurrentInstance().putResponder(responder);
			key = "@" + responder.getResponderId();
		}
		String viewId = ctx.getViewRoot() != null ? ctx.getViewRoot().getViewId() : "/";
		String url = ctx.getApplication().getViewHandler().getActionURL(ctx, viewId);
		try
		{
			url += (url.indexOf('?') < 0 ? '?' : '&') + RESPONDER_PARAM + "=" + URLEncoder.encode(key, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new FacesException(e);
		}
		return ctx.getExternalContext().encodeResourceURL(url);
	}

	/**
	 * Answers a responder URL, or fails with 404 when the responder is unknown.
	 */
	public void afterPhase(PhaseEvent event)
	{
		FacesContext ctx = event.getFacesContext();
		String key = ctx.getExternalContext().getRequestParameterMap().get(RESPONDER_PARAM);
		if (key == null)
		{
			return;
		}
		try
		{
			Responder responder = find(key);
			if (responder == null)
			{
				((HttpServletResponse) ctx.getExternalContext().getResponse()).sendError(HttpServletResponse.SC_NOT_FOUND);
			}
			else
			{
				responder.createResponse(ctx);
			}
		}
		catch (IOException e)
		{
			throw new FacesException(e);
		}
		ctx.responseComplete();
	}

	public void beforePhase(PhaseEvent event)
	{
	}

	public PhaseId getPhaseId()
	{
		return PhaseId.RESTORE_VIEW;
	}

	private static Responder find(String key)
	{
		if (key.startsWith("@"))
		{
			return SessionManager.getCurrentInstance().getResponder(key.substring(1));
		}
		try
		{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Class<?> c = Class.forName(key, false, loader != null ? loader : ResponderManager.class.getClassLoader());
			if (!Responder.class.isAssignableFrom(c))
			{
				return null;
			}
			return (Responder) c.getConstructor().newInstance();
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
		catch (ReflectiveOperationException e)
		{
			throw new FacesException("Cannot create responder " + key, e);
		}
	}
}
