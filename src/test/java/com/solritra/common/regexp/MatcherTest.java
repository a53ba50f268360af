package com.solritra.common.regexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The searches the receiver and the content decoder make: first match anywhere, groups counted
 * with group 0, offsets into the searched text.
 */
public class MatcherTest
{
	@Test
	public void findsGroupsAndOffsetsOfFirstMatch() throws MatcherException
	{
		// The content decoder's META charset pattern, with its inline case flag.
		Matcher matcher = new Matcher(
			"(?i)<META\\s+[^>]*content\\s*=\\s*\"?[^\">]+;\\s*charset\\s*=\\s*\"?([^\\s;\">]+)");
		String html = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">";

		MatchResult result = matcher.matched(html);

		// Group 0, the whole match, is counted with the one capture group, giving 2.
		assertEquals(2, result.groups());
		assertEquals("ISO-8859-1", result.group(1));
		// Offsets index into the searched text, not into the match.
		assertEquals("ISO-8859-1", html.substring(result.beginOffset(1), result.endOffset(1)));
	}

	@Test
	public void noMatchGivesNull() throws MatcherException
	{
		// No match gives null, not an empty result.
		assertNull(new Matcher("(<code=(.*)>)").matched("mailbox full"));
	}

	@Test
	public void badPatternIsRefused()
	{
		try
		{
			// An unbalanced parenthesis makes the constructor throw MatcherException.
			new Matcher("(unclosed");
			fail("an invalid expression must not compile");
		}
		catch (MatcherException expected)
		{
		}
	}
}
