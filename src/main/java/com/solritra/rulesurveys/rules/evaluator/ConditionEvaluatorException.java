package com.solritra.rulesurveys.rules.evaluator;

/**
 * A well written condition cannot be evaluated: an unknown symbol, or operands of the wrong kind.
 */
public class ConditionEvaluatorException extends Exception
{
	/**
	 * Raised while evaluating a condition that has parsed.
	 */
	public ConditionEvaluatorException(String message)
	{
		super(message);
	}

	/**
	 * The cause carries the failure of a property read.
	 */
	public ConditionEvaluatorException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
