/*
 * Stand-in for simplica.util.ReflectionUtils of the simplica utility library (not served by any
 * registry): only the members that this project calls.
 */
package simplica.util;

import java.lang.reflect.InvocationTargetException;

/**
 * Reflection helpers.
 */
public class ReflectionUtils
{
	/**
	 * Creates an instance of a class through its public no-argument constructor, loaded by the
	 * context class loader.
	 *
	 * @param className the fully qualified class name
	 * @return the new instance
	 * @throws InvocationTargetException when the constructor throws
	 * @throws ReflectionException when the class cannot be loaded or instantiated
	 */
	public static Object newInstance(String className) throws InvocationTargetException, ReflectionException
	{
		try
		{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Class c = Class.forName(className, true, loader != null ? loader : ReflectionUtils.class.getClassLoader());
			return c.getConstructor().newInstance();
		}
		catch (ClassNotFoundException e)
		{
			throw new ReflectionException("Class not found: " + className, e);
		}
		catch (NoSuchMethodException e)
		{
			throw new ReflectionException("No public no-argument constructor in " + className, e);
		}
		catch (InstantiationException e)
		{
			throw new ReflectionException("Cannot instantiate " + className, e);
		}
		catch (IllegalAccessException e)
		{
			throw new ReflectionException("Cannot access " + className, e);
		}
	}
}
