/*
 * Names the wizards a navigation event can target, each by the relative path of its entry JSP,
 * plus accessors for the chosen one. J_NONE is the stored value for no wizard, which
 * GoOtherWizardUpdateEvent turns into null.
 */
package com.soltedex.connect.gui.lib;

public interface GoToWizardEvent extends GoEvent {

    public static final String
        J_NONE        = "none" ;

    /** If you add a wizard, add it here and handle it in
     * GoOtherWizardUpdateEvent.
    */

    public static final String
        W_CUSTOMERS = "../cust/customers.jsp";

    public static final String
        W_CAMPAIGN  = "../camp/campaign.jsp";

    public static final String
        W_ADMIN     = "../admin2/admin.jsp";

    public static final String
        W_REPORTER  = "../reports2/reportsMain.jsp";

    public static final String
        W_REALTIME  = "../realtime/realtime.jsp";

    public static final String
            W_SYSTEMREPORT  = "../sysRep/reports.jsp";

    public static final String
            W_DEPLOYMENTEDITOR  = "../deploy/deployment.jsp";

    /**
     * GoOtherWizardUpdateEvent neither picks a navigator nor checks permissions for the home page.
     */
    public static final String
            W_HOME  = "../home/home_page.jsp";

    public void   setWizardPage(String page);
    public String getWizardPage();
}
