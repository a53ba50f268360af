package com.soltedex.connectweb.rule;

/**
 * The parameters of a rule action, or the arguments of a business rule, are not well written.
 */
public class RuleParseException extends Exception
{
	/**
	 * Checked, so callers of createFromBusinessRule must handle a badly written stored argument.
	 */
	public RuleParseException(String message)
	{
		super(message);
	}
}
