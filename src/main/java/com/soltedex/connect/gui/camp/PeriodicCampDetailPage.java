package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.gui.lib.NewJspPage;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents a page for defining polled/repeated actions  
 */
public class PeriodicCampDetailPage extends NewJspPage {
    private Campaign camp = null;

    // this parameter determines whether the campaign is repeating, or polling. 
    // Its value is an integer, represented by the constants declared below.
    public static final String P_POLL_TYPE = "polling";

    /**
     * The values of P_POLL_TYPE: REGULAR for a repeating campaign, POLL for a polling one.
     */
    public static final int REGULAR = 1;
    public static final int POLL = 2;
    
    public PeriodicCampDetailPage(CampNavigator nav, HttpServletRequest request) {
        super(nav,request);
        
        camp = nav.getCampaign();
       
        setObject(camp);
    }
    
    public String getHtmlPollingType(int value) {
       boolean checked = false;
       // Exactly one of the two radio buttons is checked, matching the campaign's current polling
       // flag.
       if ((value == POLL) && camp.isPollingChosen()) 
          checked = true;
       else if ((value == REGULAR) && !camp.isPollingChosen())
          checked = true; 

       return getHtmlNameValue(P_POLL_TYPE, value, checked, false);
    }
    
    protected void setValues() throws BusinessObjectException {
       int value = getIntParam(P_POLL_TYPE);
       // Any value other than POLL, including a missing parameter, turns polling off.
       if (value == POLL)
          camp.setPollingChosen(true);
       else 
          camp.setPollingChosen(false);
    }
}
