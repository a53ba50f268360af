package com.solritra.common;

/**
 * Lets the generic modules (logging, SMTP, ...) read system parameters of the application without
 * knowing its configuration classes.
 */
public interface ParameterCallback
{
	/**
	 * @param sysParamName the name of the system parameter
	 * @param property the bean property of the parameter to read, e.g. "valueCache"
	 * @return the value of the property
	 */
	Object getSysParamValue(String sysParamName, String property);

	/**
	 * @param sysParamName the name of the system parameter
	 * @return the object to synchronize on while reading or changing the parameter
	 */
	Object getParameterLock(String sysParamName);

	/**
	 * Marks the parameter as cached by a module that treats its value as immutable.
	 * @param sysParamName the name of the system parameter
	 */
	void registerImmutableCached(String sysParamName);
}
