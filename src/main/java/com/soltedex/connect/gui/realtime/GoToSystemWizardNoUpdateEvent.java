/*
 * Event that carries a system report name from the real-time page to the system report wizard.
 * gotoSystemReportWizard logs the name and passes it to the inherited fireEvent, and
 * getSysReportToDisplay reads it back through getParam1 when RealTimeMainPage.processEvent
 * resolves it to a report index.
 */
package com.soltedex.connect.gui.realtime;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.GoOtherWizardNoUpdateEvent;

public class GoToSystemWizardNoUpdateEvent extends GoOtherWizardNoUpdateEvent {
    public GoToSystemWizardNoUpdateEvent() {
        super();
    }
    
    public String gotoSystemReportWizard(String sysrepName) {
    	Debug.HS.println("goToSystemReportWizard: rep name = " + sysrepName);
        return super.fireEvent(sysrepName);
    }
    
    public String getNextPage() {
        return "sysreportList.jsp";
    }
    public String getWizardPage() {
    	String p = "../sysRep/reports.jsp";
    	if (p!= null && p.equals("none")) {
    		p = null;
    	}    	
    	return p;
    }
    public void process() {
        getTargetNavigator();
        // The cast needs the current page to be a RealTimeMainPage; any other page type throws
        // ClassCastException here.
        RealTimeMainPage page = (RealTimeMainPage)getPage();
        page.processEvent(this);
    }

    public String getSysReportToDisplay() {
        return getParam1();
    }
}
