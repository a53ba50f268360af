/*
 * Tests of dump rendering: tables as aligned text and as HTML, lists from several VMs merged into
 * one with a column telling where each row comes from, and list items stamped with the node and VM
 * of the installed provider. The last test changes the shared CommonModule and puts it back
 * afterwards.
 */
package com.solritra.common.dump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solritra.common.CommonModule;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.dump.SimpleDump;
import com.soltedex.connect.common.dump.StorageDump;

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

		// Each column is padded to its longest cell plus two spaces ("longer name" is 11
		// characters, so Value starts at 13), headers are underlined by their own length, and a
		// short row prints only its cells.
		assertEquals(
			"Name         Value" + nl
			+ "----         -----" + nl
			+ "a            1" + nl
			+ "longer name" + nl, table.getText());
	}

	@Test
	public void htmlKeepsCellMarkupAndFillsEmptyCells()
	{
		DumpTable table = new DumpTable(new String[] { "Campaign", "Status" });
		// Cell markup is kept as given and an empty cell becomes &nbsp;.
		table.addRow(row("<B>Spring</B>", ""));

		String html = table.getHtml();
		assertTrue(html.contains("<tr><th>Campaign</th><th>Status</th></tr>"));
		assertTrue(html.contains("<tr><td><B>Spring</B></td><td>&nbsp;</td></tr>"));
	}

	@Test
	public void listsMergeAcrossVMsAndShowWhereEachRowComesFrom()
	{
		// The dump client folds the storage lists of two VMs into the first one.
		DumpList first = list(storage(1, 1, "logs/composer"), null);
		DumpList second = list(storage(2, 1, "logs/tracker"));

		assertTrue(first.addDump(second));
		// Only another list can be merged; any other dump is refused with false.
		assertFalse(first.addDump(new SimpleDump("other")));

		assertEquals(2, first.getDumpListItems().size());
		String text = first.getText();
		// The VM column comes first, written as "n" node "v" VM, and the storage type shows the
		// last part of its path.
		assertTrue(text.startsWith("VM    Storage Type  Manager Type"));
		assertTrue(text.contains("n1v1  composer      Local"));
		assertTrue(text.contains("n2v1  tracker       Local"));
	}

	@Test
	public void dumpsCarryTheNodeAndVMTheyAreMadeOn()
	{
		// Dump items read node and VM from this shared provider when made.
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
			// Clears the provider so later tests do not see node 3.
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
		return new DumpList(new String[] { "Storage Type", "Manager Type" }, v);
	}

	private static StorageDump storage(int nodeId, int vmId, String type)
	{
		StorageDump item = new StorageDump();
		item.setStorageType(type);
		item.setNodeId(nodeId);
		item.setVmId(vmId);
		return item;
	}
}
