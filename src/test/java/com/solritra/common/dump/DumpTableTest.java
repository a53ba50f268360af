package com.solritra.common.dump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solritra.common.CommonModule;
import com.solritra.common.lib.VArray;

import org.junit.Test;

/**
 * Rendering of dump tables and lists, and the merging of the lists that several VMs return.
 */
public class DumpTableTest
{
	private static final String nl = System.getProperty("line.separator");

	@Test
	public void textAlignsColumnsAndPadsShortRows()
	{
		DumpTable table = new DumpTable(new String[] { "Name", "Value" });
		table.addRow(row("a", "1"));
		table.addRow(row("longer name"));

		assertEquals(
			"Name         Value" + nl
			+ "----         -----" + nl
			+ "a            1" + nl
			+ "longer name  " + nl, table.getText());
	}

	@Test
	public void htmlKeepsCellMarkupAndFillsEmptyCells()
	{
		DumpTable table = new DumpTable(new String[] { "Campaign", "Status" });
		table.addRow(row("<B>Spring</B>", ""));

		String html = table.getHtml();
		assertTrue(html.contains("<tr><th>Campaign</th><th>Status</th></tr>"));
		assertTrue(html.contains("<tr><td><B>Spring</B></td><td>&nbsp;</td></tr>"));
	}

	@Test
	public void listsMergeAcrossVMsAndShowWhereEachRowComesFrom()
	{
		DumpList first = list(item(1, 1, "cm"), null);
		DumpList second = list(item(2, 1, "tracker"));

		assertTrue(first.addDump(second));
		assertFalse(first.addDump(new Dump()
		{
			public String getText()
			{
				return "other";
			}
		}));

		assertEquals(2, first.getDumpListItems().size());
		String text = first.getText();
		assertTrue(text.startsWith("VM    Component"));
		assertTrue(text.contains("n1v1  cm"));
		assertTrue(text.contains("n2v1  tracker"));
	}

	@Test
	public void dumpsCarryTheNodeAndVMTheyAreMadeOn()
	{
		CommonModule.getInstance().setDumpInfoProvider(new DumpInfoProvider()
		{
			public int getNodeId()
			{
				return 3;
			}

			public int getVMId()
			{
				return 2;
			}

			public String getHostName(int nodeId, long... deplIds)
			{
				return "host";
			}

			public String getComponentName(int nodeId, int vmId, long... deplIds)
			{
				return "component";
			}
		});
		try
		{
			DumpListItem stamped = new DumpListItem()
			{
				public DumpRow getDumpRow()
				{
					return row("y");
				}
			};
			assertEquals(3, stamped.getNodeId());
			assertEquals(2, stamped.getVmId());
		}
		finally
		{
			CommonModule.getInstance().setDumpInfoProvider(null);
		}
	}

	private static DumpRow row(String... cells)
	{
		DumpRow row = new DumpRow();
		for (int i = 0; i < cells.length; i++)
		{
			row.addColumn(cells[i]);
		}
		return row;
	}

	private static DumpList list(DumpListItem... items)
	{
		VArray v = new VArray();
		for (int i = 0; i < items.length; i++)
		{
			v.addElement(items[i]);
		}
		return new DumpList(new String[] { "Component" }, v);
	}

	private static DumpListItem item(int nodeId, int vmId, final String name)
	{
		DumpListItem item = new DumpListItem()
		{
			public DumpRow getDumpRow()
			{
				return row(name);
			}
		};
		item.setNodeId(nodeId);
		item.setVmId(vmId);
		return item;
	}
}
