package com.solritra.common.logging;

import com.solritra.common.lib.VArray;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The component loggers of the process, by component name and in the order they registered.
 * Names are matched without regard to case; a logger registered under a name already taken
 * replaces the earlier one.
 */
public class ComponentLoggerRegistry
{
	private static ComponentLoggerRegistry instance = new ComponentLoggerRegistry();

	private Vector loggers = new Vector();
	private Hashtable loggersByName = new Hashtable();

	private ComponentLoggerRegistry()
	{
	}

	public static ComponentLoggerRegistry getInstance()
	{
		return instance;
	}

	public static void addComponentLogger(ComponentLogger logger)
	{
		instance.add(logger);
	}

	/**
	 * @return the logger of the component, or null if none is registered
	 */
	public static ComponentLogger getComponentLogger(String component)
	{
		return instance.getLogger(component);
	}

	private synchronized void add(ComponentLogger logger)
	{
		// Upper-casing makes "smtp" and "SMTP" one key; getLogger must build its key the same way.
		String key = logger.getComponent().toUpperCase();
		ComponentLogger previous = (ComponentLogger) loggersByName.put(key, logger);
		if (previous != null)
		{
			// The new logger takes the slot of the one it replaces, so the order stays that of the
			// first registration under the name.
			loggers.setElementAt(logger, loggers.indexOf(previous));
		}
		else
		{
			loggers.addElement(logger);
		}
	}

	/**
	 * @return the logger of the component, or null if none is registered
	 */
	public synchronized ComponentLogger getLogger(String component)
	{
		// A null component name throws NullPointerException.
		return (ComponentLogger) loggersByName.get(component.toUpperCase());
	}

	/**
	 * @return the component names, in registration order
	 */
	public synchronized String[] getLoggerNames()
	{
		String[] names = new String[loggers.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = ((ComponentLogger) loggers.elementAt(i)).getComponent();
		}
		return names;
	}

	/**
	 * @return the loggers, in registration order, in a new list
	 */
	public synchronized VArray asVArray()
	{
		VArray list = new VArray();
		for (int i = 0; i < loggers.size(); i++)
		{
			list.addElement(loggers.elementAt(i));
		}
		return list;
	}
}
