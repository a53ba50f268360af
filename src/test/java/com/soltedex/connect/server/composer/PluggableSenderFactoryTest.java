package com.soltedex.connect.server.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soltedex.connect.server.senderapi.SenderPluginBase;

import org.junit.Test;

/**
 * How the composers find the send handler of a message: an interaction without a send handler
 * gets the default email or SMS plugin, one instance per class and handler name.
 */
public class PluggableSenderFactoryTest
{
	@Test
	public void emptyHandlerGetsTheDefaultPluginOfItsComposer() throws Exception
	{
		// A blank handler counts as empty, like "" or null.
		SenderPluginBase email = PluggableSenderFactory.getPluggableSender(" ", "",
			PluggableSenderFactory.Option.IF_HANDLER_EMPTY_THEN_USE_DEFAULT_EMAIL_PLUGIN);
		assertEquals(PluggableSenderFactory.DEFAULT_EMAIL_PLUGIN_CLASS, email.getClass().getName());
		// A null class and handler return the same instance as the blank ones.
		assertSame(email, PluggableSenderFactory.getPluggableSender(null, null,
			PluggableSenderFactory.Option.IF_HANDLER_EMPTY_THEN_USE_DEFAULT_EMAIL_PLUGIN));

		SenderPluginBase sms = PluggableSenderFactory.getPluggableSender("", "",
			PluggableSenderFactory.Option.IF_HANDLER_EMPTY_THEN_USE_DEFAULT_SMS_PLUGIN);
		assertEquals(PluggableSenderFactory.DEFAULT_SMS_PLUGIN_CLASS, sms.getClass().getName());
		// the SMPP Composer hands the SMSC settings to the plugins that listen for them
		assertTrue(sms instanceof SmppCacheUpdateListener);
	}

	@Test
	public void emptyHandlerWithoutDefaultIsNotFound() throws Exception
	{
		try
		{
			// Without an option there is no default plugin, so the empty class name cannot be
			// loaded.
			PluggableSenderFactory.getPluggableSender("", "h");
			fail("no class named");
		}
		catch (ClassNotFoundException expected)
		{
		}
	}

	@Test
	public void oneInstanceForEachClassAndHandlerName()
	{
		// The key joins class and handler with a colon; an empty or null handler leaves the class
		// alone.
		assertEquals("a.B:h", PluggableSenderFactory.calculateHandlerKey("a.B", "h"));
		assertEquals("a.B", PluggableSenderFactory.calculateHandlerKey("a.B", ""));
		assertEquals("a.B", PluggableSenderFactory.calculateHandlerKey("a.B", null));
	}
}
