package com.soltedex.connect.server.aliaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * An open link (link id -3) carries its sampling rate where other links carry the rest of their
 * URL; the rate counts each sampled open for 100/rate opens.
 */
public class UnaliasingResultTest
{
	@Test
	public void openLinkTailIsSamplingRate()
	{
		UnaliasingResult open = new UnaliasingResult();
		open.setLinkId(-3);
		open.setURL("25");
		// A rate of 25 counts each sampled open as 100 / 25 = 4 opens, and an open link has no
		// URL.
		assertEquals(25, open.getSamplingRate());
		assertNull(open.getURL());

		// "all" samples every open, the full rate of 100.
		open.setURL("all");
		assertEquals(100, open.getSamplingRate());
	}

	@Test
	public void clickLinkTailIsUrl()
	{
		UnaliasingResult click = new UnaliasingResult();
		click.setLinkId(990001);
		click.setURL("/page?id=25");
		assertEquals("/page?id=25", click.getURL());
		// A click link keeps its whole tail as its URL and is counted at the full rate.
		assertEquals(100, click.getSamplingRate());
	}
}
