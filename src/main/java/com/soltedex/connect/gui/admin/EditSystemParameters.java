package com.soltedex.connect.gui.admin;

import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.SystemParametersTable;
import com.soltedex.connect.gui.lib.Navigator;

import javax.servlet.http.HttpServletRequest;

/**
 * This is the edit for system parameters. Only the value of the parameter is
 * edited; it is read from the P_VALUE request parameter.
*/
public class EditSystemParameters extends BaseEdit {
	protected SystemParametersRow param = null;
	
	public EditSystemParameters(Navigator i_nav, 
				HttpServletRequest request) {
		super(i_nav, request);
		// The row is loaded in the constructor, so getEntity must be callable before any form
		// handling, and param and entity refer to the same row.
		param = (SystemParametersRow) getEntity(SystemParametersTable.getInstance());
	}
	
	protected void setValues(DataRow entity) {
		// Writes through param rather than the argument; both are the row loaded in the
		// constructor unless setEntity has rebased entity.
		param.setValue(getStringParam(P_VALUE));
	}
}
