package com.solritra.common.regexp;

/**
 * The groups of one match found by a Matcher. Group 0 is the whole matched text, groups 1 and up
 * are the parenthesised parts of the expression; offsets count from the start of the searched text.
 */
public class MatchResult
{
	private java.util.regex.MatchResult result;

	/**
	 * Made only by Matcher, from a snapshot of the search, so later searches do not change these
	 * groups.
	 */
	MatchResult(java.util.regex.MatchResult result)
	{
		this.result = result;
	}

	/**
	 * @return the number of groups including group 0, so an expression with one pair of
	 *         parentheses gives 2
	 */
	public int groups()
	{
		// groupCount leaves out group 0, hence the added 1.
		return result.groupCount() + 1;
	}

	/**
	 * @param group the group number, 0 for the whole match
	 * @return the text the group matched, or null if that group took no part in the match
	 */
	public String group(int group)
	{
		return result.group(group);
	}

	/**
	 * @param group the group number, 0 for the whole match
	 * @return the offset of the group's first character, or -1 if the group took no part
	 */
	public int beginOffset(int group)
	{
		return result.start(group);
	}

	/**
	 * @param group the group number, 0 for the whole match
	 * @return the offset just after the group's last character, or -1 if the group took no part
	 */
	public int endOffset(int group)
	{
		return result.end(group);
	}
}
