package com.soltedex.connect.server.cm;

import static org.junit.Assert.assertEquals;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.sysparam.Config;

import java.util.Properties;

import org.junit.Test;

/**
 * When a message that could not be sent is tried again: the delay doubles with each attempt from
 * the initial resend delay up to the maximum, in minutes.
 */
public class SendBackoffTest
{
	@Test
	public void delayDoublesUpToTheMaximum()
	{
		Properties props = new Properties();
		set(props, "CM.InitialResendDelay", "5");
		set(props, "CM.MaximumResendDelay", "60");
		// the settings of other tests in this VM are put back afterwards
		Config before = Config.getInstance();
		Config.init(props);
		try
		{
			assertEquals(5, minutesFromNow(ConversationManager.getSendBackoff(0)));
			// Attempt 3 doubles the initial 5 minutes three times: 5 × 2³ = 40.
			assertEquals(40, minutesFromNow(ConversationManager.getSendBackoff(3)));
			// Attempt 4 would be 80 minutes, so the maximum of 60 applies.
			assertEquals(60, minutesFromNow(ConversationManager.getSendBackoff(4)));
			assertEquals(60, minutesFromNow(ConversationManager.getSendBackoff(40)));
		}
		finally
		{
			if (before != null)
				Config.setCurrent(before);
		}
	}

	private static long minutesFromNow(long millis)
	{
		// getSendBackoff returns an absolute time in milliseconds; rounding to whole minutes
		// absorbs the time between that call and this one.
		return Math.round((millis - CRMTime.getCurrentMillis()) / 60000.0);
	}

	private static void set(Properties props, String name, String value)
	{
		props.setProperty(name + "_value", value);
		props.setProperty(name + "_desc", name);
		props.setProperty(name + "_label", name);
		props.setProperty(name + "_catcode", "5");
		props.setProperty(name + "_usage", "2");
	}
}
