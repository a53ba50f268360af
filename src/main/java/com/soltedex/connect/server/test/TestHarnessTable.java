/*
 * Gives single-instance access to the TEST_HARNESS_MASTER table, with lookups by NAME, by
 * COMMAND_LINE, or by both COMMAND_LINE and LINE_NUMBER. Each value is bound as a query parameter
 * rather than written into the condition text.
 */
package com.soltedex.connect.server.test;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.MasterDataTable;

public class TestHarnessTable extends MasterDataTable
{
	private static TestHarnessTable table = new TestHarnessTable();

	public static TestHarnessTable getInstance()
	{
		return table;
	}

	private TestHarnessTable()
	{
		super("TEST_HARNESS_MASTER");
	}

	public VArray getRowsByName(String name)
	{
		DataSelect ds = new DataSelect("NAME = ?");
		ds.addParam(name);
		return getRows(ds);
	}	

	public VArray getRowsByCommandLine(String commandLine)
	{
		DataSelect ds = new DataSelect("COMMAND_LINE = ?");
		ds.addParam(commandLine);
		return getRows(ds);
	}	

	public TestHarnessRow getRowByCommandAndLineNumber(String commandLine,
			int lineNumber)
	{
		DataSelect ds = new DataSelect("COMMAND_LINE = ? and LINE_NUMBER = ?");
		ds.addParam(commandLine);
		ds.addParam(lineNumber);
		// The result of getRow is cast to TestHarnessRow; what happens when no row or several rows
		// match is left to MasterDataTable.
		return (TestHarnessRow)getRow(ds);
	}	
}
