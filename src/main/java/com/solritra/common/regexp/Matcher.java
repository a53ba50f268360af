package com.solritra.common.regexp;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A compiled regular expression (java.util.regex syntax, so inline flags such as (?i) work) that
 * searches a text for its first match. A Matcher holds no state between searches, so one instance
 * may be shared by several threads.
 */
public class Matcher
{
	private Pattern pattern;

	/**
	 * Compiles the expression.
	 *
	 * @param expression the regular expression
	 * @throws MatcherException if the expression is not a valid regular expression
	 */
	public Matcher(String expression) throws MatcherException
	{
		try
		{
			pattern = Pattern.compile(expression);
		}
		catch (PatternSyntaxException e)
		{
			// The syntax exception is kept as the cause, so its detail stays reachable.
			throw new MatcherException("Invalid regular expression: " + expression, e);
		}
	}

	/**
	 * Searches the text for the first part that matches the expression; the match need not span
	 * the whole text.
	 *
	 * @param text the text to search
	 * @return the groups of the first match, or null if the expression occurs nowhere in the text
	 */
	public MatchResult matched(String text)
	{
		java.util.regex.Matcher m = pattern.matcher(text);
		// find() looks for the pattern anywhere in the text. toMatchResult keeps the groups after
		// the per-call java.util.regex.Matcher is dropped.
		return m.find() ? new MatchResult(m.toMatchResult()) : null;
	}
}
