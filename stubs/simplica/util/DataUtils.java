/*
 * Stand-in for simplica.util.DataUtils of the simplica utility library (not served by any
 * registry): only the members that this project calls.
 */
package simplica.util;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Reads values out of data objects (beans or maps).
 */
public class DataUtils
{
	/**
	 * Returns a property of a data object: a map entry for a Map, a bean property otherwise.
	 * Nested names ("a.b") are followed.
	 *
	 * @param property the property name
	 * @param data the data object
	 * @return the value, or null when data is null
	 * @throws IllegalArgumentException when the property cannot be read
	 */
	public static Object getDataObjectValue(String property, Object data)
	{
		if (data == null)
		{
			return null;
		}
		if (data instanceof Map)
		{
			return ((Map) data).get(property);
		}
		try
		{
			return PropertyUtils.getProperty(data, property);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalArgumentException("Cannot read " + property + " of " + data.getClass().getName(), e);
		}
		catch (InvocationTargetException e)
		{
			throw new IllegalArgumentException("Cannot read " + property + " of " + data.getClass().getName(), e.getCause());
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalArgumentException("No property " + property + " in " + data.getClass().getName(), e);
		}
	}
}
