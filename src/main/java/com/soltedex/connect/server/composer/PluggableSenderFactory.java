/*
 * Hands out one sender plugin instance per class name and calling handler, creating each on first
 * request and reusing it afterwards. getPluggableSender resolves the class name, optionally
 * swapping a blank one for a default SMS or email plugin, and builds a cache key. Under a lock on
 * the shared static map, it returns the cached instance or loads the class by reflection, calls
 * init with the handler, and stores it.
 */
package com.soltedex.connect.server.composer;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.senderapi.SenderPluginBase;
import com.soltedex.connect.server.senderapi.SenderPluginException;

import java.util.HashMap;
import java.util.Map;

public class PluggableSenderFactory
{
	/**
	 * Shared by all callers; it is only read or written inside the synchronized block in
	 * getPluggableSender.
	 */
	private static Map<String, SenderPluginBase> namesToPluggableSenderInstances= new HashMap<String, SenderPluginBase>();
	public static final String DEFAULT_EMAIL_PLUGIN_CLASS = "renrorix.connect.emailsender.EmailSenderPlugin";
	public static final String DEFAULT_SMS_PLUGIN_CLASS = "renrorix.connect.smssender.SmsSenderPlugin";

	public enum Option {
		NONE,
		IF_HANDLER_EMPTY_THEN_USE_DEFAULT_SMS_PLUGIN,
		IF_HANDLER_EMPTY_THEN_USE_DEFAULT_EMAIL_PLUGIN
	}

	public static SenderPluginBase getPluggableSender(String pluggableSenderClass, String plugInHandlerThatCallsTheSenderPlugIn, Option option)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException, SenderPluginException
	{
		pluggableSenderClass= calculateHandlerClass(pluggableSenderClass, plugInHandlerThatCallsTheSenderPlugIn, option);
		String key= calculateHandlerKey(pluggableSenderClass, plugInHandlerThatCallsTheSenderPlugIn);
		SenderPluginBase instance= null;
		// Lookup and creation share one lock, so concurrent requests for one key get one instance;
		// if init throws, nothing is cached and the next call tries again.
		synchronized(namesToPluggableSenderInstances)
		{
			instance= namesToPluggableSenderInstances.get(key);
			if(instance == null)
			{
				// Instantiate
				instance= (SenderPluginBase)Class.forName(pluggableSenderClass).newInstance();
				instance.init(plugInHandlerThatCallsTheSenderPlugIn);
				// Cache
				namesToPluggableSenderInstances.put(key, instance);
				Debug.MO.println("instantiated pluggable sender: " + key);
			}
		}

		return instance;
	}

	public static SenderPluginBase getPluggableSender(String pluggableSenderClass, String plugInHandlerThatCallsTheSenderPlugIn)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException, SenderPluginException
	{
		return getPluggableSender(pluggableSenderClass, plugInHandlerThatCallsTheSenderPlugIn, Option.NONE);
	}
	public static String calculateHandlerKey(String pluggableSenderClass, String plugInHandlerThatCallsTheSenderPlugIn)
	{
		// Example: class "a.B" with handler "h" gives "a.B:h", while a null or empty handler gives
		// "a.B".
		return (plugInHandlerThatCallsTheSenderPlugIn == null || plugInHandlerThatCallsTheSenderPlugIn.length() == 0)? pluggableSenderClass : pluggableSenderClass + ":" + plugInHandlerThatCallsTheSenderPlugIn;
	}

 	private static String calculateHandlerClass(String pluggableSenderClass, String plugInHandlerThatCallsTheSenderPlugIn, Option option)
	{
		String cname= pluggableSenderClass;
		// A name that trims to one character or less counts as empty; with NONE it is returned
		// unchanged and handed to Class.forName as is.
		if(pluggableSenderClass == null || pluggableSenderClass.trim().length() <= 1)
		{
			switch(option)
			{
				default:
				case NONE:
					// Does not matter
					break;
				case IF_HANDLER_EMPTY_THEN_USE_DEFAULT_SMS_PLUGIN:
					cname= DEFAULT_SMS_PLUGIN_CLASS;
					break;
				case IF_HANDLER_EMPTY_THEN_USE_DEFAULT_EMAIL_PLUGIN:
					cname= DEFAULT_EMAIL_PLUGIN_CLASS;
					break;
			}
		}
		return cname;
	}

}
