package com.solritra.persistence.transaction;

/**
 * Work that {@link TransRunner} runs in one transaction and that gives a true or false answer.
 */
public interface TransBooleanBody
{
	/**
	 * Runs the work; any exception rolls the transaction back.
	 */
	boolean run() throws Exception;
}
