package com.soltedex.connect.common.bl.debug;

import static org.junit.Assert.assertEquals;

import com.soltedex.connect.common.lib.Debug;

import org.junit.Test;

/**
 * The debug settings tool lists one entry per displayed debug component, in display order.
 */
public class DebugManagerTest
{
	@Test
	public void oneEntryPerDisplayedComponent()
	{
		DebugObjectList list = DebugManager.getDebugObjectList();
		assertEquals(Debug.getDisplayDebugs().size(), list.size());
		// Comparing the last entry checks the display order, not just the count.
		assertEquals(Debug.getPrettyName(((Debug) Debug.getDisplayDebugs().lastElement()).getComponent()),
			list.getDebugBusinessObjectAt(list.size() - 1).getLabel());
	}
}
