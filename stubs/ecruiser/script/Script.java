/*
 * Stand-in for ecruiser.script.Script of the ecruiser JSF component library (not served by any
 * registry).
 */
package ecruiser.script;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.servlet.http.HttpServletResponse;

import ecruiser.control.Responder;
import ecruiser.control.ResponderManager;

/**
 * A piece of JavaScript that renderers put in a page, once per page, either inline or by URL (the
 * script then answers that URL as a static responder).
 */
public abstract class Script implements Responder
{
	/** The code may change: refresh is called each time it is written. */
	public static final int SCOPE_REQUEST = 0;
	/** The code is the same for the whole application: browsers may keep it. */
	public static final int SCOPE_APPLICATION = 1;

	private String code;
	private String type;
	private int scope = SCOPE_REQUEST;
	private boolean renderBySrc;

	/**
	 * Brings the code up to date; called before it is written when the scope is SCOPE_REQUEST.
	 *
	 * @param ctx the faces context
	 */
	protected abstract void refresh(FacesContext ctx);

	/**
	 * @param code the JavaScript code
	 */
	public void setCode(String code)
	{
		this.code = code;
	}

	/**
	 * @param type a name for the script, used as its responder id
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * @param scope SCOPE_REQUEST or SCOPE_APPLICATION
	 */
	public void setScope(int scope)
	{
		this.scope = scope;
	}

	/**
	 * @param renderBySrc true to write a script element with a src URL, false to write the code
	 * inline
	 */
	public void setRenderBySrc(boolean renderBySrc)
	{
		this.renderBySrc = renderBySrc;
	}

	/**
	 * Writes the script element.
	 *
	 * @param ctx the faces context
	 * @throws IOException on a write failure
	 */
	public void encode(FacesContext ctx) throws IOException
	{
		ResponseWriter writer = ctx.getResponseWriter();
		writer.startElement("script", null);
		writer.writeAttribute("type", "text/javascript", null);
		if (renderBySrc)
		{
			writer.writeURIAttribute("src", ResponderManager.encodeResponder(this, ctx), null);
		}
		else
		{
			if (scope == SCOPE_REQUEST)
			{
				refresh(ctx);
			}
			writer.write(code == null ? "" : code);
		}
		writer.endElement("script");
	}

	/**
	 * Answers the script's URL with its code.
	 */
	public void createResponse(FacesContext ctx) throws IOException
	{
		if (scope == SCOPE_REQUEST)
		{
			refresh(ctx);
		}
		HttpServletResponse response = (HttpServletResponse) ctx.getExternalContext().getResponse();
		response.setContentType("text/javascript;charset=UTF-8");
		if (scope == SCOPE_APPLICATION)
		{
			response.setHeader("Cache-Control", "max-age=86400");
		}
		response.getWriter().write(code == null ? "" : code);
		ctx.responseComplete();
	}

	public String getResponderId()
	{
		return type != null ? type : getClass().getName();
	}

	/**
	 * @return true: a script's code comes from its class
	 */
	public boolean isStatic()
	{
		return true;
	}

	/**
	 * @param className the name of a Script subclass with a public no-argument constructor
	 * @return a new instance
	 * @throws FacesException when it cannot be made
	 */
	public static Script forName(String className)
	{
		try
		{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			return (Script) Class.forName(className, true, loader != null ? loader : Script.class.getClassLoader()).getConstructor().newInstance();
		}
		catch (InvocationTargetException e)
		{
			throw new FacesException("Cannot create script " + className, e.getCause());
		}
		catch (ReflectiveOperationException e)
		{
			throw new FacesException("Cannot create script " + className, e);
		}
	}
}
