package com.soltedex.connect.common.db;

/**
**********************************************************************
MacroFieldRow is a class for mapping macro field data to and from
an macro field object in a corresponding database table
**********************************************************************
*/
public final class MacroFieldRow extends MasterDataRow
{
	/**
	**********************************************************************
	Nothing to default.
	**********************************************************************
	*/
	protected void setRowDefaults()
	{
	}

	/*
	**********************************************************************
	Method to return the complete Macro Name starting from com.
	**********************************************************************
	*/
	public String getClassName()
	{
		// The fully qualified class name for the macro.
		return getString("class_name");
	}

	/*
	**********************************************************************
	Method to set the complete Macro Name starting from com.
	**********************************************************************
	*/
	public void setClassName(String name)
	{
		setString("class_name",name,false);
	}
}
