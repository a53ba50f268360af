/*
 * Moves the user from the current wizard into another one, such as customers, campaigns, admin,
 * reports, real-time monitoring or deployment. Each goto method fires the event with a next page
 * and a wizard constant from GoToWizardEvent. The next page is read back from param1 and the
 * wizard page from param2. When processed, the event first picks the target wizard's navigator and
 * resets its back-to-campaign state. It then checks the user's function permissions against the
 * target and finally hands itself to the current page's processEvent.
 */
package com.soltedex.connect.gui.lib;

import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.gui.admin2.AdminNavigator;
import com.soltedex.connect.gui.camp.CampNavigator;
import com.soltedex.connect.gui.cust.CustNavigator;
import com.soltedex.connect.gui.sysrep.ReportNavigator;

/** This comes from tabs OUTSIDE the current wizard. For example, you are
 * on the General Sys Params tab and then click on the campaigns tab.
*/

public class GoOtherWizardUpdateEvent  extends UIEvent implements GoToWizardEvent, GoEvent {

    /**
     * Navigator chosen by the latest getTargetNavigator call, which clears it first; it stays null
     * when the wizard page is null or has no navigator of its own.
     */
    protected NewNavigator targetNav = null;

    public String gotoCustomerWizard(String nextPage) {
	return super.fireEvent(nextPage, W_CUSTOMERS);
    }

    public String gotoCampaignWizard(String nextPage) {
	return super.fireEvent(nextPage, W_CAMPAIGN);
    }

    public String gotoAdminWizard(String nextPage) {
	return super.fireEvent(nextPage, W_ADMIN);
    }

    public String gotoReporter() {
	// The reporter wizard takes no next page, so null is passed as the page.
	return super.fireEvent(null, W_REPORTER);
    }

    public String gotoRealTimeWizard(String nextPage) {
	return super.fireEvent(nextPage, W_REALTIME);
    }

    public String gotoSystemReportWizard() {
	// Without an argument the system report wizard opens on its list page.
	return super.fireEvent("sysreportList.jsp", W_SYSTEMREPORT);
    }

    public String gotoSystemReportWizard(String nextPage) {
	return super.fireEvent(nextPage, W_SYSTEMREPORT);
    }

    public String gotoDeployWizard(String nextPage) {
		return super.fireEvent(nextPage, W_DEPLOYMENTEDITOR);
    }

    public String getNextPage() { return getParam1(); }
    public void setNextPage(String page) { setParam1(page); }

    public void setWizardPage(String wiz) { setParam2(wiz); }
    public String getWizardPage() {
        String p = getParam2();
        // The J_NONE marker means no wizard was chosen and is reported as null, so
        // getTargetNavigator falls back to the current navigator and every wizard-based check in
        // checkFunctionAllowed fails to match.
        if (p!=null && p.equals(J_NONE))
            p=null;
        return p;
    }

    public void process () {
	// (1) set new wizard page info
        NewNavigator nNav = getTargetNavigator();
	// (2) get current state
        String wizPage = getWizardPage();

        // Remove any back to campaigns things here //
        if( wizPage!=null && (wizPage.equals(W_CAMPAIGN) || wizPage.equals(W_ADMIN))) {
            // For these two wizards getTargetNavigator returns their own navigator, so the page
            // class cleared here belongs to the target navigator, not the current one.
            nNav.setThisPageClass(null);
        }                                                                  
	// (3) redirect to java page
        checkFunctionAllowed();
	// The permission check runs after the target navigator has been reset and before the page
	// receives the event.
	getPage().processEvent( this );
    }

    /**
     * Rules are tested in a fixed else-if order and at most the first match raises an alert.
     * Wizard rules come before page rules, so a user without admin rights going to the admin
     * wizard with next page senderList.jsp gets ADMIN_PERMISSION, not MESSAGE_PERMISSION. The
     * customers wizard is refused only when both campaign and customer-view rights are missing,
     * and userList.jsp depends on the security right rather than the admin one.
     */
    public void checkFunctionAllowed() {
       nav.getUserObject();
       // function ids: 1 campaign, 7 customer view, 6 reports, 5 admin, 8 security
       boolean campaignPermission = isFunctionAllowed(1L);
       boolean customerViewPermission = isFunctionAllowed(7L);
       boolean reportPermission = isFunctionAllowed(6L);
       boolean adminPermission = isFunctionAllowed(5L);
       boolean securityPermission = isFunctionAllowed(8L);

       if (!campaignPermission && GoToWizardEvent.W_CAMPAIGN.equals(getWizardPage()))
          alertAndStay(User.CAMPAIGN_PERMISSION);
       else if (!campaignPermission && !customerViewPermission && GoToWizardEvent.W_CUSTOMERS.equals(getWizardPage()))
          alertAndStay(User.CAMPAIGN_CUSTOMER_PERMISSION);
       else if (!reportPermission && GoToWizardEvent.W_REPORTER.equals(getWizardPage()))
          alertAndStay(User.REPORTS_PERMISSION);
       else if (!adminPermission && GoToWizardEvent.W_ADMIN.equals(getWizardPage()))
          alertAndStay(User.ADMIN_PERMISSION);
       else if (!securityPermission && "userList.jsp".equals(getNextPage()))
          alertAndStay(User.USER_PERMISSION);
       else if (!adminPermission && "attributeList.jsp".equals(getNextPage()))
          alertAndStay(User.CUSTOMER_PERMISSION);
       else if (!adminPermission && "senderList.jsp".equals(getNextPage()))
          alertAndStay(User.MESSAGE_PERMISSION);
       else if (!adminPermission && "sysParamList.jsp".equals(getNextPage()))
          alertAndStay(User.SYSTEM_CONFIG_PERMISSION);
       else if (!adminPermission && GoToWizardEvent.W_REALTIME.equals(getWizardPage()))
          alertAndStay(User.SYSTEM_MONITOR_PERMISSION);
       else if (!adminPermission && GoToWizardEvent.W_DEPLOYMENTEDITOR.equals(getWizardPage()))
          alertAndStay(User.SYSTEM_CONFIG_PERMISSION);
       else if (!adminPermission && GoToWizardEvent.W_SYSTEMREPORT.equals(getWizardPage()))
          alertAndStay(User.SYSTEM_MONITOR_PERMISSION);
    }

    /**
     * Maps the wizard page to that wizard's navigator, looked up per request, and resets the
     * chosen navigator's back-to-campaign state. A null wizard page returns the current navigator
     * without a reset. The reporter, real-time, deployment and home wizards, like any unknown
     * page, return null.
     */
    public NewNavigator getTargetNavigator() {

        targetNav = null;

        if( getWizardPage()==null ) {
            return nav;
        }

        if( W_CUSTOMERS.equals( getWizardPage() ) ) {
            targetNav = CustNavigator.getInstance( getPage().getRequest()  );
        }
        else if( W_CAMPAIGN.equals( getWizardPage() ) ) {
            targetNav = CampNavigator.getInstance( getPage().getRequest()  );
        }
        else if( W_SYSTEMREPORT.equals( getWizardPage() ) ) {
            targetNav = ReportNavigator.getInstance( getPage().getRequest()  );
        }
        else if( W_ADMIN.equals( getWizardPage() ) ) {
            targetNav = AdminNavigator.getInstance( getPage().getRequest()  );
        }

        if(targetNav!=null)
            targetNav.resetBackToCampaign();
        return targetNav;
     }
}
