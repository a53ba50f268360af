package com.solritra.persistence.transaction;

/**
 * Work that {@link TransRunner} runs in one transaction and that gives a string.
 */
public interface TransStringBody
{
	/**
	 * Runs the work; any exception rolls the transaction back.
	 */
	String run() throws Exception;
}
