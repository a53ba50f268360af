/*
 * Stand-in for ecruiser.control.SessionManager of the ecruiser JSF component library (not served
 * by any registry).
 */
package ecruiser.control;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.faces.context.FacesContext;

import ecruiser.util.Client;

/**
 * The library's objects of one HTTP session: the client description (under "ec_client") and the
 * non-static responders, of which the most recent ones are kept.
 */
public class SessionManager
{
	private static final String SESSION_KEY = SessionManager.class.getName();
	private static final int MAX_RESPONDERS = 200;
	private static final AtomicLong UID = new AtomicLong();

	private final Map<String, Object> objects = new HashMap<String, Object>();
	private final Map<String, Responder> responders = new LinkedHashMap<String, Responder>(16, 0.75f, true)
	{
		protected boolean removeEldestEntry(Map.Entry<String, Responder> eldest)
		{
			return size() > MAX_RESPONDERS;
		}
	};

	/**
	 * @return the session manager of the current request's session, made on first use
	 */
	public static SessionManager getCurrentInstance()
	{
		FacesContext ctx = FacesContext.getCurrentInstance();
		Map<String, Object> session = ctx.getExternalContext().getSessionMap();
		synchronized (SessionManager.class)
		{
			SessionManager manager = (SessionManager) session.get(SESSION_KEY);
			if (manager == null)
			{
				manager = new SessionManager();
				manager.setSessionObject("ec_client", new Client(ctx.getExternalContext().getRequestHeaderMap().get("User-Agent")));
				session.put(SESSION_KEY, manager);
			}
			return manager;
		}
	}

	/**
	 * @return a number never returned before in this application
	 */
	public static long nextUID()
	{
		return UID.incrementAndGet();
	}

	/**
	 * @param key the object name
	 * @return the object, or null
	 */
	public synchronized Object getSessionObject(String key)
	{
		return objects.get(key);
	}

	/**
	 * @param key the object name
	 * @param value the object, null to remove it
	 */
	public synchronized void setSessionObject(String key, Object value)
	{
		if (value == null)
		{
			objects.remove(key);
		}
		else
		{
			objects.put(key, value);
		}
	}

	/**
	 * @param responder a non-static responder to keep under its id
	 */
	synchronized void putResponder(Responder responder)
	{
		responders.put(responder.getResponderId(), responder);
	}

	/**
	 * @param id a responder id
	 * @return the responder, or null
	 */
	synchronized Responder getResponder(String id)
	{
		return responders.get(id);
	}
}
