/*
 * Checks that LinkContext reads the customer, instance and event queue ids from a reply address
 * and keeps a link id that was set before parsing. It also checks that an address with no such ids
 * leaves the context invalid, with the customer id at zero.
 */
package com.soltedex.connect.common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The context of a clicked link, read back from the reply address of its message.
 */
public class LinkContextTest
{
	@Test
	public void parsesIdsFromReplyAddressAndKeepsLinkId()
	{
		LinkContext context = new LinkContext();
		// The link id is set before parsing, and the test checks that parsing leaves it at 7.
		context.setLinkId(7);
		// The local part route.11082.3290.5 gives customer 11082, instance 3290 and event queue 5,
		// in that order. The context string keeps only these three numbers, joined by dots.
		context.parseContextFromString("\"Shop <news>\" <route.11082.3290.5@reply.example>");

		assertEquals(11082, context.getCustomerId());
		assertEquals(3290, context.getInstanceId());
		assertEquals(5, context.getEventQueueId());
		assertEquals(7, context.getLinkId());
		assertEquals("11082.3290.5", context.getContextString());
		assertTrue(context.isValid());
	}

	@Test
	public void addressWithoutContextLeavesItInvalid()
	{
		LinkContext context = new LinkContext();
		context.parseContextFromString("someone@example.com");

		assertFalse(context.isValid());
		assertEquals(0, context.getCustomerId());
	}
}
