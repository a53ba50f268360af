package com.soltedex.connect.gui.lib;

import com.soltedex.connect.common.bl.admin.User;

/**
 * Go (but no update) event containing a link to the target page to be gone to.
 * The process method checks the user's permissions for the target page and then
 * dispatches to the page's processEvent method, which the page must override
 * if this event is to be used within a navigator on that page.
 * 
 * 
 */
public class GoNoUpdateEvent extends UIEvent  implements GoEvent {
    
    public String fireEvent(String nextPage)  {return super.fireEvent(nextPage);}

    // the next page is kept in param 1
    public String getNextPage(){return getParam1();}
    
    public void setNextPage(String pg){setParam1(pg);}

    
    /**
     * Checks the permissions for the target page, then calls processEvent on the page
     * (with this parameter).
     */
    public void process() {

		checkFunctionAllowed();
        getPage().processEvent(this);
    }

	public void checkFunctionAllowed() {
		
		// Permission codes: 1 guards campaign pages, 7 customer view and 8 security.
		boolean campaignPermission = isFunctionAllowed(1L);
		boolean customerViewPermission = isFunctionAllowed(7L);
		boolean securityPermission = isFunctionAllowed(8L);
		
		// Each check compares the exact page file name; getNextPage must be non-null or these
		// checks throw NullPointerException.
		if (!customerViewPermission && getNextPage().equals("cbSearch.jsp"))
		  alertAndStay(User.CUSTOMER_INFORMATION_PERMISSION);		
		//Conversation List page is tied with T&C
		if (!campaignPermission && getNextPage().equals("conversationList.jsp")) {
		  alertAndStay(User.CONVERSATION_PERMISSION);
		}	      
		//Segmentation list page is tied with T&C
		if (!campaignPermission && getNextPage().equals("segmentModelList.jsp"))
		  alertAndStay(User.SEGMENTATION_PERMISSION);
		//Audience List page is tied with T&C
		if (!campaignPermission && getNextPage().equals("audienceList.jsp"))
		  alertAndStay(User.AUDIENCE_PERMISSION);
		//User List page is tied with the security permission
		if (!securityPermission && getNextPage().equals("userList.jsp")) {
		  alertAndStay(User.USER_PERMISSION);
		}

	}
}
