package com.solritra.common.dump;

/**
 * Something that can describe its state as a Dump.
 */
public interface Dumpable
{
	/**
	 * @return the current state, or null if there is nothing to show
	 */
	Dump getDump();
}
