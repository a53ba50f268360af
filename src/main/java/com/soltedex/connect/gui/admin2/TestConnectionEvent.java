/*
 * Event whose next page is carried in param1, and whose processing is passed to the owning page,
 * which must be a MailboxDefinePage or the cast fails.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

/**
 * 
 * Fire event when test connection
 *
 */
public class TestConnectionEvent extends UpdateAndGoEvent
{
    public String fireEvent(String nextPage)
    {
        return super.fireEvent(nextPage);
    }
    
    public String getNextPage()
    {
        return getParam1();
    }
    
    public void setNextPage(String page)
    {
        setParam1(page);
    }
    
    public void process()
    {
        ((MailboxDefinePage)getPage()).processEvent(this);
    } 

}
