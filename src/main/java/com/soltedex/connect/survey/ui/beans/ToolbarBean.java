/*
 * Builds the onclick script for the toolbar tabs and reports which tab the current view belongs
 * to. getOnclick maps a tab index to the permission function ids that grant that tab and passes
 * them to checkAccess. checkAccess tests them for the session user in the session's selected
 * department. The is*Tab methods match fixed path fragments against the current JSF view id.
 */
package com.soltedex.connect.survey.ui.beans;

import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.db.FunctionRow;
import com.soltedex.connect.gui.lib.PermissionUtil;
import com.soltedex.connect.survey.util.KCFacesUtils;

import javax.faces.context.FacesContext;

import org.jboss.seam.annotations.Name;

/**
 * This bean is responsible for rendering the <tt>onclick</tt> attributes
 * of the toolbar tabs and for telling which tab is currently selected.
 *
 */
@Name("ToolbarBean")
public class ToolbarBean {

    public String getOnclick(int selectedTab) {
        User user = new User(KCFacesUtils.getSessionUserRow());
        // permission function ids, any of which grants access to the tab
        int[] functions = null;
        // selectedTab must be 0 to 4; any other value leaves functions null, so checkAccess fails
        // with a NullPointerException when it loops over it.
        switch (selectedTab) {
            case 0:
                functions = new int[]{FunctionRow.CAMPAIGNS, FunctionRow.CUSTOMER_INFORMATION};
                break;
            case 1:
                functions = new int[]{FunctionRow.CAMPAIGNS};
                break;
            case 2:
                functions = new int[]{FunctionRow.REPORTS};
                break;
            case 3:
                functions = new int[]{FunctionRow.CONNECTWEB};
                break;
            case 4:
                functions = new int[]{FunctionRow.ADMIN};
                break;
        }
        // Every tab uses the same denial message, whichever functions were checked.
        return checkAccess(user, functions, User.CAMPAIGN_CUSTOMER_PERMISSION);
    }

    public String checkAccess(User user, int[] functions, String msg) {
        String res = "";
        boolean hasAccess = false;
        for (int function : functions) {
            // The check stops at the first allowed function, so access needs only one of the
            // listed ids; an empty array leaves hasAccess false.
            if (PermissionUtil.isFunctionAllowed(function, KCFacesUtils.getSessionSelectedDepartmentID(), user.getUserRow())) {
                hasAccess = true;
                break;
            }
        }
        if (!hasAccess) {
            // A denied tab gets script that shows the alert and returns false to cancel the click;
            // an allowed tab gets an empty string.
            res = "alert('" + msg + "'); return false;";
        }
        return res;
    }

    public boolean isSurveyTab() {
        FacesContext ctx = FacesContext.getCurrentInstance();
        return ctx.getViewRoot().getViewId().contains("/connect/survey/");
    }

    public boolean isCampaignNewTab() {
        FacesContext ctx = FacesContext.getCurrentInstance();
        return ctx.getViewRoot().getViewId().contains("/connect/campaign/");
    }

    public boolean isReportsTab() {
        FacesContext ctx = FacesContext.getCurrentInstance();
        // This fragment has no trailing slash, so it matches any view id containing
        // "/connect/reports" followed by anything.
        return ctx.getViewRoot().getViewId().contains("/connect/reports");
    }
}
