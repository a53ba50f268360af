/*
 * Stand-in for ecruiser.util.FacesUtils of the ecruiser JSF component library (not served by any
 * registry): only the members that this project calls.
 */
package ecruiser.util;

import java.io.IOException;

import javax.faces.FactoryFinder;
import javax.faces.application.Application;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.render.RenderKit;
import javax.faces.render.RenderKitFactory;
import javax.servlet.ServletResponse;

/**
 * JSF helpers.
 */
public class FacesUtils
{
	/**
	 * @param expression a value expression "#{...}", or null
	 * @return the binding, or null for a null expression
	 */
	public static ValueBinding createValueBinding(String expression)
	{
		return expression == null ? null : FacesContext.getCurrentInstance().getApplication().createValueBinding(expression);
	}

	/**
	 * @param expression a method expression "#{...}"
	 * @param params the method's parameter types
	 * @return the binding; when the bean's method of that name takes no argument, the binding
	 * calls it without the arguments
	 */
	public static MethodBinding createMethodBinding(final String expression, Class[] params)
	{
		final Application application = FacesContext.getCurrentInstance().getApplication();
		final MethodBinding exact = application.createMethodBinding(expression, params);
		if (params == null || params.length == 0)
		{
			return exact;
		}
		return new MethodBinding()
		{
			public Object invoke(FacesContext ctx, Object[] args)
			{
				try
				{
					return exact.invoke(ctx, args);
				}
				catch (javax.faces.el.MethodNotFoundException e)
				{
					try
					{
						return application.createMethodBinding(expression, new Class[0]).invoke(ctx, new Object[0]);
					}
					catch (javax.faces.el.MethodNotFoundException none)
					{
						throw new javax.el.MethodNotFoundException(e.getMessage(), e);
					}
				}
			}

			public Class getType(FacesContext ctx)
			{
				return exact.getType(ctx);
			}

			public String getExpressionString()
			{
				return exact.getExpressionString();
			}
		};
	}

	/**
	 * @param name a top level EL name (a bean or component name)
	 * @return its value, or null
	 */
	public static Object resolveVariable(String name)
	{
		FacesContext ctx = FacesContext.getCurrentInstance();
		return ctx.getApplication().getELResolver().getValue(ctx.getELContext(), null, name);
	}

	/**
	 * Sets the response content type and gives the context a response writer on the servlet
	 * response, as a responder needs outside page rendering.
	 *
	 * @param ctx the faces context
	 * @param contentType the content type
	 * @param characterEncoding the character encoding, or null for UTF-8
	 * @throws IOException when the response writer cannot be had
	 */
	public static void setResponseWriter(FacesContext ctx, String contentType, String characterEncoding) throws IOException
	{
		ServletResponse response = (ServletResponse) ctx.getExternalContext().getResponse();
		String encoding = characterEncoding != null ? characterEncoding : "UTF-8";
		response.setContentType(contentType + ";charset=" + encoding);
		RenderKit kit = renderKit(ctx);
		ResponseWriter writer;
		try
		{
			writer = kit.createResponseWriter(response.getWriter(), contentType, encoding);
		}
		catch (IllegalArgumentException e)
		{
			// the render kit writes only markup types: its HTML writer writes any text as it is
			writer = kit.createResponseWriter(response.getWriter(), "text/html", encoding);
		}
		ctx.setResponseWriter(writer);
	}

	/**
	 * Sets the response content type and gives the context a response stream on the servlet
	 * response.
	 *
	 * @param ctx the faces context
	 * @param contentType the content type
	 * @throws IOException when the output stream cannot be had
	 */
	public static void setResponseStream(FacesContext ctx, String contentType) throws IOException
	{
		ServletResponse response = (ServletResponse) ctx.getExternalContext().getResponse();
		response.setContentType(contentType);
		ctx.setResponseStream(renderKit(ctx).createResponseStream(response.getOutputStream()));
	}

	private static RenderKit renderKit(FacesContext ctx)
	{
		RenderKitFactory factory = (RenderKitFactory) FactoryFinder.getFactory(FactoryFinder.RENDER_KIT_FACTORY);
		String id = ctx.getViewRoot() != null ? ctx.getViewRoot().getRenderKitId() : null;
		return factory.getRenderKit(ctx, id != null ? id : RenderKitFactory.HTML_BASIC_RENDER_KIT);
	}
}
