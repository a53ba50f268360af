/*
 * Typed access to a master-data row: the command_line string and the progress_number and
 * line_number integers are each read and written by column name through MasterDataRow's getters
 * and setters. setRowDefaults sets nothing.
 */
package com.soltedex.connect.server.test;

import com.soltedex.connect.common.db.MasterDataRow;

public final class TestHarnessRow extends MasterDataRow
{
	protected void setRowDefaults()
	{
	}

	public String getCommandLine()
	{
		return getString("command_line");
	}

	public void setCommandLine(String command)
	{
		setString("command_line", command);
	}

	public int getProgressCode()
	{
		return getInt("progress_number") ;
	}

	public void setProgressCode(int progress)
	{
		setInt("progress_number", progress);
	}


	public int getLineNumber()
	{
		return getInt("line_number") ;
	}

	public void setLineNumber(int lineNumber)
	{
		setInt("line_number", lineNumber);
	}
}
