/*
 * Stand-in for simplica.util.ReflectionException of the simplica utility library (not served by
 * any registry).
 */
package simplica.util;

/**
 * Thrown when a class cannot be found or instantiated by reflection.
 */
public class ReflectionException extends Exception
{
	/**
	 * @param message the description
	 * @param cause the underlying failure
	 */
	public ReflectionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
