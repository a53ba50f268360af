package com.solritra.persistence.transaction;

/**
 * Work that {@link TransRunner} runs in one transaction and that gives nothing.
 */
public interface TransVoidBody
{
	/**
	 * Runs the work; any exception rolls the transaction back.
	 */
	void run() throws Exception;
}
