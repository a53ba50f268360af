package com.solritra.rulesurveys;

/**
 * The rule and survey engine cannot start.
 */
public class RulesSurveyEngineException extends Exception
{
	/**
	 * Carries only a message, with no cause. It is a checked exception, so callers of start must
	 * handle it.
	 */
	public RulesSurveyEngineException(String message)
	{
		super(message);
	}
}
