/*
 * Checks how ReplyHandler picks messages through its ReplyMessageFilter list, using a stub message
 * that returns fields from a Hashtable and keeps the last match result it is given. Handler is a
 * subclass that fills the inherited messageFilters VArray from its arguments, so filters can be
 * set without other setup. The tests show that a handler applies when any filter matches and that
 * matching runs on lower-cased text with groups kept. They also show that a range cuts the text
 * searched and that a missing field or a null filter list never matches.
 */
package com.solritra.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solritra.common.lib.VArray;
import com.solritra.common.regexp.MatchResult;

import org.junit.Test;

import java.util.Hashtable;

/**
 * A handler's filters deciding whether a received message is for it.
 */
public class ReplyHandlerTest
{
	/**
	 * A message with the given fields.
	 */
	static class Message implements IReplyHandlerMatchInfo
	{
		/**
		 * Keys must be lower case, because getFieldToMatch lowers the requested name before the
		 * lookup.
		 */
		Hashtable<String, String> fields = new Hashtable<String, String>();
		/**
		 * Stays null until a filter reports a match.
		 */
		MatchResult matchResult = null;

		Message(String field, String text)
		{
			fields.put(field, text);
		}

		public String getFieldToMatch(String fieldName)
		{
			return fields.get(fieldName.toLowerCase());
		}

		public void setMatchResult(MatchResult matchResult)
		{
			this.matchResult = matchResult;
		}
	}

	static class Handler extends ReplyHandler
	{
		Handler(ReplyMessageFilter... filters)
		{
			// Replaces the inherited list, so a call with no arguments gives an empty but non-null
			// VArray.
			messageFilters = new VArray();
			for (ReplyMessageFilter f : filters)
			{
				messageFilters.addElement(f);
			}
		}
	}

	@Test
	public void anyFilterMatchingTheLowerCaseFieldApplies() throws Exception
	{
		// With a range of 0, the whole text is searched in these tests.
		Handler handler = new Handler(new ReplyMessageFilter("subject", "remove me", 0),
			new ReplyMessageFilter("body", "unsu\\w{2,3}ribe\\s+(\\S+)", 0));
		Message msg = new Message("body", "Please UNSUBSCRIBE Joe@Example.com now");
		assertTrue(handler.isApplicable(msg));
		// group(1) is lower case although the body is mixed case, so the text is lowered before
		// the pattern runs; the subject filter finds no such field and is passed over.
		assertEquals("joe@example.com", msg.matchResult.group(1));
	}

	@Test
	public void rangeLimitsTheTextLookedIn() throws Exception
	{
		// Range 10: "stop" at offset 0 lies within it and matches, while in "0123456789 stop" it
		// starts at offset 11, past the range, so nothing matches and no result is set.
		ReplyMessageFilter filter = new ReplyMessageFilter("body", "stop", 10);
		assertTrue(filter.matches(new Message("body", "stop it; this is long")));
		Message late = new Message("body", "0123456789 stop");
		assertFalse(filter.matches(late));
		assertNull(late.matchResult);
	}

	@Test
	public void missingFieldOrNoFiltersNeverApply() throws Exception
	{
		assertFalse(new Handler(new ReplyMessageFilter("subject", "x", 0)).isApplicable(new Message("body", "x")));
		Handler none = new Handler();
		// Nulled after construction to reach the case of no filter list at all.
		none.messageFilters = null;
		assertFalse(none.isApplicable(new Message("body", "x")));
	}
}
