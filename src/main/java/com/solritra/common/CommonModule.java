package com.solritra.common;

import com.solritra.common.dump.DumpInfoProvider;
import com.solritra.common.lib.ExceptionHandler;

/**
 * Holds the callbacks through which the common library reaches the application: system
 * parameters, the node and VM information of dumps, and the handling of out-of-memory errors.
 */
public class CommonModule
{
	/**
	 * Created at class load, so getInstance never returns null and needs no locking.
	 */
	private static CommonModule instance = new CommonModule();

	/**
	 * Plain fields with no synchronization. The application sets them at start-up, and each stays
	 * null until then, so callers check for null as Dump does.
	 */
	private ParameterCallback parameterCallback = null;
	private DumpInfoProvider dumpInfoProvider = null;
	private ExceptionHandler outOfMemoryHandler = null;

	private CommonModule()
	{
	}

	public static CommonModule getInstance()
	{
		return instance;
	}

	public void setParameterCallback(ParameterCallback callback)
	{
		parameterCallback = callback;
	}

	/**
	 * @return the system parameter callback, or null if none is set
	 */
	public ParameterCallback getParameterCallback()
	{
		return parameterCallback;
	}

	public void setDumpInfoProvider(DumpInfoProvider provider)
	{
		dumpInfoProvider = provider;
	}

	/**
	 * @return the provider of node and VM information, or null if none is set
	 */
	public DumpInfoProvider getDumpInfoProvider()
	{
		return dumpInfoProvider;
	}

	public void setOutOfMemoryHandler(ExceptionHandler handler)
	{
		outOfMemoryHandler = handler;
	}

	/**
	 * @return the handler of out-of-memory errors, or null if none is set
	 */
	public ExceptionHandler getOutOfMemoryHandler()
	{
		return outOfMemoryHandler;
	}
}
