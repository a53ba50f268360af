/*
 * Event whose param1 holds the next page; processing hands the event to the owning
 * SysReportDetailsPage.
 */
package com.soltedex.connect.gui.sysrep;

import com.soltedex.connect.gui.lib.GoEvent;
import com.soltedex.connect.gui.lib.UIEvent;

public class DeleteAndGoEvent extends UIEvent implements GoEvent
{

    /**
     * Ignores the request id.
     */
    public String fireEvent(int i_reqID, String i_mode_nextPage)
    {
    return super.fireEvent(i_mode_nextPage); 
    }

    public String getNextPage() 
    {
    return getParam1();
    }

    public void setNextPage(String nextPage) 
    {
    setParam1(nextPage); 
    }

    public void process() 
    {
    ((SysReportDetailsPage)getPage()).processEvent(this);
    }
}
