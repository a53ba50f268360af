/*
 * Navigation event for the mapped bounce handlers page: the next page travels in param1, and
 * process hands the event to that page.
 */
package com.soltedex.connect.gui.lib;

import com.soltedex.connect.gui.camp.MappedBounceHandlersPage;

public class GoToBounceCampaignEvent  extends UIEvent implements GoEvent {
    
    public void process() {
        // The cast throws ClassCastException if the event reaches any other page type.
        MappedBounceHandlersPage name = (MappedBounceHandlersPage)getPage();
        name.processEvent(this);
    }   

    public String getNextPage() { return getParam1(); }
    public void setNextPage(String page) { setParam1(page); } 
}
