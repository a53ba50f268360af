package com.solritra.common.receiver;

import com.solritra.common.regexp.MatchResult;
import com.solritra.common.regexp.Matcher;
import com.solritra.common.regexp.MatcherException;

import java.io.Serializable;

/**
 * A filter of received messages: a regular expression looked for in one field of the message,
 * or in the first characters of it. The field text is matched in lower case.
 */
public class ReplyMessageFilter implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String field;
	private String filterExp;
	private long range;

	/**
	 * The compiled expression; compiled again after the filter is read back from a stream.
	 */
	private transient Matcher matcher;

	/**
	 * @param field the field to look in, e.g. "subject" or "body"
	 * @param fExp the regular expression to look for
	 * @param range how many characters of the field to look in; 0 for all of it
	 * @throws MatcherException if the expression is not valid
	 */
	public ReplyMessageFilter(String field, String fExp, long range) throws MatcherException
	{
		this.field = field;
		this.filterExp = fExp;
		this.range = range;
		matcher = new Matcher(fExp);
	}

	public String getFilterExp()
	{
		return filterExp;
	}

	/**
	 * Looks for the expression in the message's field, and keeps the match in the message when
	 * it is found.
	 *
	 * @return true if the expression is found
	 */
	public boolean matches(IReplyHandlerMatchInfo msg)
	{
		String text = msg.getFieldToMatch(field);
		if (text == null)
		{
			return false;
		}
		// Only a positive range cuts the text; 0 or less keeps all of it. The cast cannot overflow
		// because range is below the text's length here. With range 10, a 25-character field is
		// cut to its first 10.
		if (range > 0 && text.length() > range)
		{
			text = text.substring(0, (int) range);
		}
		// The search runs on lower-case text, so an upper-case letter written in the expression
		// never matches.
		String fieldLower = text.toLowerCase();
		printDebug(fieldLower, msg);
		MatchResult result = getMatcher().matched(fieldLower);
		if (result == null)
		{
			return false;
		}
		// The result is stored only on a match; a failed search leaves the message's earlier
		// result in place.
		msg.setMatchResult(result);
		return true;
	}

	/**
	 * The matcher is transient, so it is null after the filter is read from a stream.
	 * Synchronizing lets threads share one compiled matcher.
	 */
	private synchronized Matcher getMatcher()
	{
		if (matcher == null)
		{
			try
			{
				matcher = new Matcher(filterExp);
			}
			catch (MatcherException ex)
			{
				// it compiled when the filter was made
				throw new IllegalStateException(ex.toString());
			}
		}
		return matcher;
	}

	/**
	 * Called with the text about to be matched; subclasses trace it.
	 */
	protected void printDebug(String fieldLower, IReplyHandlerMatchInfo msg)
	{
	}

	public String toString()
	{
		return field + (range > 0 ? "(" + range + ")" : "") + "~" + filterExp;
	}
}
