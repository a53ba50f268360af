package com.solritra.rulesurveys.rules.evaluator;

/**
 * A condition is not well written.
 */
public class ParseException extends Exception
{
	/**
	 * Messages from ConditionEvaluator name the token and its column, from 1.
	 */
	public ParseException(String message)
	{
		super(message);
	}
}
