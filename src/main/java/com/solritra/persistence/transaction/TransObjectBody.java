package com.solritra.persistence.transaction;

/**
 * Work that {@link TransRunner} runs in one transaction and that gives an object.
 */
public interface TransObjectBody
{
	/**
	 * Runs the work; any exception rolls the transaction back.
	 */
	Object run() throws Exception;
}
