package com.solritra.common.logging;

/**
 * A debug logger of one component, that can be switched on and off at run time. Loggers are kept
 * by name in the ComponentLoggerRegistry.
 */
public interface ComponentLogger
{
	/**
	 * @return the short component name under which the logger is registered
	 */
	String getComponent();

	/**
	 * @return the readable name of the component
	 */
	String getPrettyName();

	/**
	 * @return true if the logger prints its messages
	 */
	boolean isEnabled();

	/**
	 * @param enable true to print the messages of this component
	 */
	void setEnabled(boolean enable);

	/**
	 * Prints a message if the logger is enabled.
	 * @param message the message
	 */
	void println(String message);
}
