/*
 * Lets generic modules read system parameters by name without depending on Config. Each call looks
 * the SysParam up with Config.getParam and then reads from it reflectively, returns it, or
 * registers it as immutable cached.
 */
package com.soltedex.connect.common.messageengine;

import com.solritra.common.ParameterCallback;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SysParam;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Allows generic modules, particularly the logging infrastructure,
 * to get values of system params, and register immutable cached,
 * without having to know directly about Config.
 */
public class SysParamCallback implements ParameterCallback
{
	public Object getSysParamValue(String sysParamName, String property)
	{
		SysParam sysParam = Config.getParam(sysParamName);
		
		try {
			// Example: "convertToString" is invoked as a no-argument instance method, "name" calls
			// the static getName of the parameter's runtime class, and any other name such as
			// "value" is read as a bean property through getValue().
			if ("convertToString".equals(property)) {
				return MethodUtils.invokeMethod(sysParam, property, new Object[0]);
			}
			else if ("name".equals(property)) {
				return MethodUtils.invokeStaticMethod(sysParam.getClass(), "getName", new Object[0]);
			}
			else {
				return PropertyUtils.getProperty(sysParam, property);
			}
		}
		catch(InvocationTargetException ex) {
			// Each of the three reflection failures yields the same RuntimeException message
			// naming the property and the parameter.
			throw new RuntimeException("Invalid property " + property + " for SysParam " + sysParamName);
		}
		catch(NoSuchMethodException ex) {
			throw new RuntimeException("Invalid property " + property + " for SysParam " + sysParamName);
		}
		catch(IllegalAccessException ex) {
			throw new RuntimeException("Invalid property " + property + " for SysParam " + sysParamName);
		}
	}
	
	public Object getParameterLock(String sysParamName)
	{
		// The SysParam instance itself serves as the lock object, so every caller locking the same
		// name synchronizes on the same object.
		return Config.getParam(sysParamName);
	}
	
	public void registerImmutableCached(String sysParamName)
	{
		SysParam sysParam = Config.getParam(sysParamName);
		sysParam.registerImmutableCached();
	}
}
