package com.soltedex.connect.gui.lib;

import com.soltedex.connect.common.bl.admin.User;

/*
 * The class for all event classes with both go and stay functionality,
 * but with the closest page defined by the event itself.
 *

 */
public class UpdateAndGoEvent extends UIEvent implements GoEvent {

    public String fireEvent(String nextPage) {
        return super.fireEvent(nextPage);
    }

    /**
     * Get value of next page
     */
    public String getNextPage() {
        // For go events the target page travels as the first parameter, so fireEvent(nextPage) and
        // getNextPage share that value.
        return getParam1();
    }

    /**
     * Sets next page try to avoid it !!!!
     */
    public void setNextPage(String page) {
        setParam1(page);
    }

    /**
     * called when update & go is recieved
     *
     */
    public void process() {
        // The permission check runs first because alertAndStay may redirect the target back to
        // prevPage before processEvent acts on it.
        checkFunctionAllowed();
        getPage().processEvent(this);
    }

    /**
     * check if a function is allowed
     */
    public void checkFunctionAllowed() {
        nav.getUserObject();
        // look up the permissions by function id
        boolean campaignPermission = isFunctionAllowed(1L);
        boolean customerViewPermission = isFunctionAllowed(7L);
        boolean importCustomersPermission = isFunctionAllowed(12L);
        boolean smppPermission = isFunctionAllowed(13L);
        isFunctionAllowed(14L);
        //test that the user is permitted to go to the desired place
        if (!customerViewPermission && getNextPage().equals("cbSearch.jsp")) {
            alertAndStay(User.CUSTOMER_INFORMATION_PERMISSION);
        }
        if (!campaignPermission && getNextPage().equals("conversationList.jsp")) {
            alertAndStay(User.CONVERSATION_PERMISSION);
        }
        if (!campaignPermission && getNextPage().equals("segmentModelList.jsp")) {
            alertAndStay(User.SEGMENTATION_PERMISSION);
        }
        if (!campaignPermission && getNextPage().equals("audienceList.jsp")) {
            alertAndStay(User.AUDIENCE_PERMISSION);
        }
        if (!importCustomersPermission && getNextPage().equals("cbImport.jsp")) {
            alertAndStay(User.IMPORT_CUST_PERMISSION);
        }
        if (!smppPermission && getNextPage().equals("smppTLVList.jsp")) {
            alertAndStay(User.MODIFY_SMPP_PERMISSION);
        }

    }
}
