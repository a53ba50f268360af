package com.soltedex.connect.gui.html;

/**
 * The purpose of this class is to render HTML strings inside tables
 * Normally it simply passes the string
 * Overrides will perform special substitutions on the strings before rendering
 */
public class ColumnRenderer
{
	public String render(String i_value)
	{
		// Returns the value unchanged and unescaped into the table cell.
		return i_value;
	}
}
