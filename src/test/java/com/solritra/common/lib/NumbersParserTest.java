/*
 * Checks that Numbers reads trimmed text and returns the given default for null, non-numeric or
 * out-of-range input. It also checks that Parser splits on a separator and drops empty tokens.
 */
package com.solritra.common.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Reading numbers with a default and splitting text into tokens.
 */
public class NumbersParserTest
{
	@Test
	public void numbersIgnoreBlanksAndFallBackToTheDefault()
	{
		assertEquals(42, Numbers.getInt(" 42 ", -1));
		assertEquals(-1, Numbers.getInt("42%", -1));
		assertEquals(-1, Numbers.getInt(null, -1));
		// Three billion is above Integer.MAX_VALUE, so getInt falls back to -1 while getLong
		// accepts it.
		assertEquals(-1, Numbers.getInt("3000000000", -1));
		assertEquals(3000000000L, Numbers.getLong("3000000000", 0));
		assertEquals(2.5, Numbers.getDouble("2.5", 0), 0);
		assertEquals(0, Numbers.getDouble("x", 0), 0);
	}

	@Test
	public void tokensSkipEmptyOnesAndKeepBlanks()
	{
		// The leading, doubled and trailing separators make empty tokens, which are dropped, but
		// the space before b is kept.
		assertEquals("[a@x,  b@y]", Parser.getTokenList(";a@x;; b@y;", ';').toString());
		assertEquals(0, Parser.getTokenList(null, ',').size());
		assertArrayEquals(new String[] { "www", "example", "com" }, Parser.getTokenArray("www.example.com", '.'));
	}
}
