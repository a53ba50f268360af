/*
 * Part of the stand-in for JBoss Seam 2 (not served by any registry): the listener, declared in
 * the web application's web.xml, that starts and ends the component contexts.
 */
package org.jboss.seam.servlet;

import java.util.Collections;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.jboss.seam.Component;
import org.jboss.seam.ScopeType;

/**
 * Creates the @Startup components when the application or a session starts, and calls the
 * @Destroy methods of the instances of a context when it ends.
 */
public class SeamListener implements ServletContextListener, HttpSessionListener, ServletRequestListener
{
	public void contextInitialized(ServletContextEvent event)
	{
		ServletContext context = event.getServletContext();
		for (Component c : Component.getComponents())
		{
			if (c.isStartup() && c.getScope() == ScopeType.APPLICATION)
			{
				context.setAttribute(c.getName(), c.newStartupInstance());
			}
		}
	}

	public void contextDestroyed(ServletContextEvent event)
	{
		ServletContext context = event.getServletContext();
		for (Object name : Collections.list(context.getAttributeNames()))
		{
			destroy((String) name, context.getAttribute((String) name));
		}
	}

	public void sessionCreated(HttpSessionEvent event)
	{
		for (Component c : Component.getComponents())
		{
			if (c.isStartup() && c.getScope() == ScopeType.SESSION)
			{
				event.getSession().setAttribute(c.getName(), c.newStartupInstance());
			}
		}
	}

	public void sessionDestroyed(HttpSessionEvent event)
	{
		HttpSession session = event.getSession();
		for (Object name : Collections.list(session.getAttributeNames()))
		{
			destroy((String) name, session.getAttribute((String) name));
		}
	}

	public void requestInitialized(ServletRequestEvent event)
	{
	}

	public void requestDestroyed(ServletRequestEvent event)
	{
		ServletRequest request = event.getServletRequest();
		for (Object name : Collections.list(request.getAttributeNames()))
		{
			destroy((String) name, request.getAttribute((String) name));
		}
	}

	private static void destroy(String name, Object value)
	{
		Component c = Component.forName(name);
		if (c != null && c.getBeanClass().isInstance(value))
		{
			c.destroy(value);
		}
	}
}
