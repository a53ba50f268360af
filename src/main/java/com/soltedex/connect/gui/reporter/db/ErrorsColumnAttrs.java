/*
 * Lays out the error history report table: time, ids, node and VM, a linked error name, a severity
 * column whose codes are decoded through a lookup built from error_master, and the message.
 */
package com.soltedex.connect.gui.reporter.db;

import com.soltedex.connect.common.db.HashCode;
import com.soltedex.connect.gui.html.HtmlPage;
import com.soltedex.connect.gui.html.TableColumnAttrbs;

import java.util.Hashtable;

public class ErrorsColumnAttrs extends TableColumnAttrbs
{
	// constructor
	public ErrorsColumnAttrs( HtmlPage page )
	{
		super( page );
		createColumns();
	}// end constructor
	
	private void createColumns()
	{
		addColumn( "Error Time", "error_datetime", 6 );
		addColumn( "Error ID", "error_id", 1 );
		addColumn( "Node ID", "node_id", 1 );
		addColumn( "VM ID", "vm_id", 1 );
		// addColumn returns the new column's index, which setLink and setDeCodeValues use to
		// target it.
		int index = addColumn( "Error Name", "name");
		setLink( index );
		index = addColumn( "Severity", "severity_code", 5 );
		Hashtable ht = new HashCode( "severity_code", "error_master" );
		setDeCodeValues( index, ht );
		addColumn( "Message", "message" );
	}
}
