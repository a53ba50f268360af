package com.solritra.common.lib;

/**
 * Something the application installs to deal with a kind of error that the library cannot
 * handle itself, such as running out of memory.
 */
public interface ExceptionHandler
{
	/**
	 * Deals with the error.
	 */
	void handle(Throwable ex);
}
