/*
 * Adds stub loggers to the static ComponentLoggerRegistry. Lookup by component name must ignore
 * case, and an unknown name must give null. A later logger with an equal name must take the
 * earlier one's place in the name list. TestLogger only reports its component name; its other
 * methods do nothing.
 */
package com.solritra.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Loggers are found by component name in any case, listed in registration order, and a later
 * logger of the same name replaces the earlier one in its place.
 */
public class ComponentLoggerRegistryTest
{
	private static class TestLogger implements ComponentLogger
	{
		private final String component;

		TestLogger(String component)
		{
			this.component = component;
		}

		public String getComponent()
		{
			return component;
		}

		public String getPrettyName()
		{
			return component;
		}

		public boolean isEnabled()
		{
			return false;
		}

		public void setEnabled(boolean enable)
		{
		}

		public void println(String message)
		{
		}
	}

	@Test
	public void loggersAreFoundByNameAndKeepTheirOrder()
	{
		// The registry is static and nothing here removes these entries, so they stay registered
		// for the rest of the run.
		ComponentLogger first = new TestLogger("REGTEST_A");
		ComponentLogger second = new TestLogger("REGTEST_B");
		ComponentLogger replacement = new TestLogger("regtest_a");
		ComponentLoggerRegistry.addComponentLogger(first);
		ComponentLoggerRegistry.addComponentLogger(second);
		ComponentLoggerRegistry.addComponentLogger(replacement);

		assertSame(replacement, ComponentLoggerRegistry.getComponentLogger("REGTEST_A"));
		assertSame(second, ComponentLoggerRegistry.getInstance().getLogger("regtest_b"));
		assertNull(ComponentLoggerRegistry.getComponentLogger("REGTEST_NONE"));
		List<String> names = Arrays.asList(ComponentLoggerRegistry.getInstance().getLoggerNames());
		// The replacement is listed under its own lower-case name directly before REGTEST_B, where
		// the first logger stood. The upper-case name no longer appears.
		assertEquals(names.indexOf("regtest_a") + 1, names.indexOf("REGTEST_B"));
		assertEquals(-1, names.indexOf("REGTEST_A"));
	}
}
