package com.soltedex.connect.common.db;

/**
**********************************************************************
MacroFieldTable is the portal to manipulating macro field data in the
database.  You retrieve a MacroFieldRow from the table with this
class.
**********************************************************************
*/
public class MacroFieldTable extends MasterDataTable
{
	/**
	**********************************************************************
	TABLE SETUP
	**********************************************************************
	*/
	private static MacroFieldTable table = new MacroFieldTable();

	public static MacroFieldTable getInstance()
	{
		return table;
	}

	private MacroFieldTable()
	{
		// Singleton over MACRO_FIELD_MASTER, with no company scoping.
		super("MACRO_FIELD_MASTER");
	}
}
