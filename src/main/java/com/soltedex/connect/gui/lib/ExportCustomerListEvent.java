/*
 * Checks that function 9 is allowed, then passes the event to its page; param 1 names the next
 * page.
 */
package com.soltedex.connect.gui.lib;

import com.soltedex.connect.common.bl.admin.User;

public class ExportCustomerListEvent extends UIEvent {
    
    public String getNextPage() {return getParam1();}

	public void process() {
		checkFunctionAllowed();
		getPage().processEvent (this);
	}
	
	public void checkFunctionAllowed() {
		
		boolean ok = isFunctionAllowed (9L);
		if (!ok)
            alertAndStay (User.EXPORT_CL_PERMISSION);
	}
}
