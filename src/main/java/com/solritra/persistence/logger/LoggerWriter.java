package com.solritra.persistence.logger;

/**
 * Where the persistence library's log lines go. The rule and survey engine takes one when it
 * starts, so that the host application gets the lines in its own log.
 */
public interface LoggerWriter
{
	/**
	 * Writes one log line.
	 */
	void println(String s);

	/**
	 * Writes an error with its stack trace.
	 */
	void println(Throwable t);
}
