package com.solritra.common.dump;

import com.solritra.common.lib.VArray;

/**
 * A list of entries of one kind (services, components, storages, counters...) under common column
 * headers. The lists that several VMs return for the same request merge into one, and each entry
 * keeps the node and VM it came from.
 */
public class DumpList extends Dump
{
	private static final long serialVersionUID = 1L;

	private String[] headers;
	private VArray items = new VArray();

	/**
	 * @param headers the column titles of the entries' rows
	 * @param dumpListItems the DumpListItems; null entries (items that chose not to be listed) are
	 *            left out
	 */
	public DumpList(String[] headers, VArray dumpListItems)
	{
		this.headers = headers;
		for (int i = 0; i < dumpListItems.size(); i++)
		{
			// Null entries are dropped here, so getText never meets one.
			if (dumpListItems.elementAt(i) != null)
			{
				items.addElement(dumpListItems.elementAt(i));
			}
		}
	}

	/**
	 * @return the entries (DumpListItems), in order
	 */
	public VArray getDumpListItems()
	{
		return items;
	}

	/**
	 * Appends the entries of another list to this one.
	 */
	public void addList(DumpList list)
	{
		// Entries are appended as they are and keep the node and VM stamped where they were made.
		// Nothing is deduplicated.
		VArray others = list.getDumpListItems();
		for (int i = 0; i < others.size(); i++)
		{
			items.addElement(others.elementAt(i));
		}
	}

	/**
	 * Another VM's list is merged by appending its entries; any other kind of dump is refused.
	 */
	public boolean addDump(Dump dump)
	{
		if (!(dump instanceof DumpList))
		{
			return false;
		}
		addList((DumpList) dump);
		return true;
	}

	/**
	 * @return a table of the entries, the first column naming the node and VM of each entry as
	 *         nNvV
	 */
	public String getText()
	{
		// One extra column goes in front for the VM. For example, headers A,B give columns VM,A,B,
		// and node 2 VM 1 prints as n2v1.
		String[] columns = new String[headers.length + 1];
		columns[0] = "VM";
		System.arraycopy(headers, 0, columns, 1, headers.length);
		DumpTable table = new DumpTable(columns);
		for (int i = 0; i < items.size(); i++)
		{
			DumpListItem item = (DumpListItem) items.elementAt(i);
			DumpRow itemRow = item.getDumpRow();
			DumpRow row = new DumpRow();
			row.addColumn("n" + item.getNodeId() + "v" + item.getVmId());
			for (int col = 0; col < itemRow.getColumnCount(); col++)
			{
				row.addColumn(itemRow.getColumn(col));
			}
			table.addRow(row);
		}
		return table.getText();
	}
}
