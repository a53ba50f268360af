package com.solritra.common.receiver;

import com.solritra.common.regexp.MatchResult;

/**
 * A received message as the reply filters see it: the text of a named field to match, and the
 * place to keep the match found.
 */
public interface IReplyHandlerMatchInfo
{
	/**
	 * @param fieldName the field to match, e.g. "subject" or "body" (any case)
	 * @return the field's text, or null when the message has no such field
	 */
	public String getFieldToMatch(String fieldName);

	/**
	 * Keeps the match that made a filter apply to the message.
	 */
	public void setMatchResult(MatchResult matchResult);
}
