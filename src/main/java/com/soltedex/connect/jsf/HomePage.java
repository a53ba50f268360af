package com.soltedex.connect.jsf;

import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.Version;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.jsf.component.FaceletPanel;
import com.soltedex.connect.jsf.menu.GroupMenuNode;
import com.soltedex.connect.jsf.menu.LeafMenuNode;
import com.soltedex.connect.jsf.menu.MenuTreeNode;
import com.soltedex.connect.jsf.menu.OldUIAdapterMenuNode;
import com.soltedex.connect.jsf.menu.ReportMenuNode;
import com.soltedex.connect.reports.ReportRegistry;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.tree.Tree;
import ecruiser.advanced.tree.model.NodeTreeModel;
import ecruiser.advanced.tree.model.TreeModel;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.servlet.http.HttpServletRequest;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.Startup;

/**
 * The backing bean of the main page and page flow of the application.
 */

@Name("HomePage")
@Scope(value = ScopeType.SESSION)
@Startup
public class HomePage implements Serializable {

    /**
     * Maps a navigation rule name to a pair of facelet paths: index 0 is loaded into the main pane
     * and index 1 into the windows pane. Every entry must hold both elements, because
     * navigateTo(String) reads urls[0] and urls[1] without checking the length.
     */
    private static Map<String, String[]> NAVIGATION = new HashMap<String, String[]>();

    /**
     * Menu tree and navigation file mapping
     */

    static {
        // campaigns
        NAVIGATION
                .put("edit-campaign",
                        new String[] {
                                "/connect/campaign/CampaignEditContent.xhtml",
                                "/connect/campaign/CampaignEditWindow.xhtml" });
        // The window path here is the same as the campaign list's content-side window used by the
        // "Campaigns" menu leaf, so the rule and the menu show the same pages.
        NAVIGATION
                .put("campaign-list",
                        new String[] {
                                "/connect/campaign/CampaignListContent.xhtml",
                                "/connect/campaign/CampaignListWindow.xhtml" });

        // audience models
        NAVIGATION
                .put("edit-audienceModel",
                        new String[] {
                                "/connect/customer/AudienceModelEditContent.xhtml",
                                "/connect/customer/window/AudienceModelEditWindow.xhtml" });

        // segment models
        NAVIGATION
                .put("edit-segmentModel",
                        new String[] {
                                "/connect/customer/SegmentModelEditContent.xhtml",
                                "/connect/customer/window/SegmentModelEditWindow.xhtml" });

        // customer browser
        NAVIGATION
                .put("customer-list",
                        new String[] {
                                "/connect/customer/CustomerListContent.xhtml",
                                "/connect/customer/window/CustomerEditWindow.xhtml" });

        // "customer-list" and "edit-customer" share the same windows pane file and differ only in
        // the main pane content.
        NAVIGATION
                .put("edit-customer",
                        new String[] {
                                "/connect/customer/CustomerEditContent.xhtml",
                                "/connect/customer/window/CustomerEditWindow.xhtml" });

        // Must match the initial mainPaneSrc and windowsPaneSrc values, so that goHome returns the
        // panes to the state a new session starts in.
        NAVIGATION
                .put("home",
                        new String[] {
                                "/connect/dashboard/dashboardContent.xhtml",
                                "/connect/dashboard/DashboardEditWindow.xhtml" });

    }

    /**
     * Built lazily by getMenuTreeModel or by the Seam factory; a session only builds it once
     * unless setMenuTreeModel replaces it.
     */
    private TreeModel menuTreeModel;
    private Tree menuTree;
    /**
     * The two panes are bound by the page; navigateTo dereferences both, so navigation before
     * binding throws a NullPointerException.
     */
    private FaceletPanel mainPane;
    private FaceletPanel windowsPane;
    /**
     * Initial pane sources equal the "home" navigation rule, so the first render shows the
     * dashboard.
     */
    private String mainPaneSrc = "/connect/dashboard/dashboardContent.xhtml";
    private String windowsPaneSrc = "/connect/dashboard/DashboardEditWindow.xhtml";

    /**
     * Define the menu tree
     */
    @Factory("menuTreeModel")
    public void createMenuTreeModel() {
        // Root of the menu; each GroupMenuNode created with home as parent attaches itself, which
        // is why the results below are not assigned.
        MenuTreeNode home = new GroupMenuNode(null, "Home");

        new GroupMenuNode(home, "Customers", new LeafMenuNode("Conversations",
                "/connect/customer/ConversationListContent.xhtml",
                "/connect/customer/window/ConversationEditWindow.xhtml"),
                new LeafMenuNode("Audience Model",
                        "/connect/customer/AudienceModelListContent.xhtml",
                        "/connect/customer/window/AudienceModelEditWindow.xhtml"),
                new LeafMenuNode("Segmentation Model",
                        "/connect/customer/SegmentModelListContent.xhtml",
                        "/connect/customer/window/SegmentModelEditWindow.xhtml"),
                new LeafMenuNode("Customer Browser",
                        "/connect/customer/CustomerListContent.xhtml",
                        "/connect/customer/window/CustomerEditWindow.xhtml"));

        new GroupMenuNode(home, "Campaigns", new LeafMenuNode("Campaigns",
                "/connect/campaign/CampaignListContent.xhtml",
                "/connect/campaign/CampaignListWindow.xhtml"));

        // All report leaves share one filter page and differ only in the report type they pass.
        new GroupMenuNode(home, "Reports", new ReportMenuNode(
                "Campaign Summary",
                ReportRegistry.ReportType.CampaignSummary,
                "/connect/reports/report_campaign_filter.xhtml"),
                new ReportMenuNode("Campaign Counts Detail",
                        ReportRegistry.ReportType.CampaignCountsDetail,
                        "/connect/reports/report_campaign_filter.xhtml"),
                new ReportMenuNode("Campaign Bounces",
                        ReportRegistry.ReportType.CampaignBounces,
                        "/connect/reports/report_campaign_filter.xhtml"),
                new ReportMenuNode("Campaign Opens", ReportRegistry.ReportType.CampaignOpens,
                        "/connect/reports/report_campaign_filter.xhtml"),
                new ReportMenuNode("Campaign Clicks", ReportRegistry.ReportType.CampaignClicks,
                        "/connect/reports/report_campaign_filter.xhtml"),
                new ReportMenuNode("Campaign Customers",
                        ReportRegistry.ReportType.CampaignCustomers,
                        "/connect/reports/report_campaign_filter.xhtml"),
                new ReportMenuNode("Customers Targeted Link",
                        ReportRegistry.ReportType.TargetedLink,
                        "/connect/reports/report_campaign_filter.xhtml"));

        // Surveys and Admin open pages outside the facelet panes, through the old UI adapter node.
        new GroupMenuNode(home, "Surveys", new OldUIAdapterMenuNode("Surveys",
                "/connect/survey/SurveyList.seam"));
        new GroupMenuNode(home, "Admin", new OldUIAdapterMenuNode("Admin",
                "/connect/admin2/admin.jsp") );

        // Only the root is passed; the children are reached through the links made by the
        // constructors above.
        menuTreeModel = new NodeTreeModel(home);
    }

    /**
     * Navigate to home page
     * 
     * @param event
     */
    public void goHome(ActionEvent event) {
        navigateTo("home");
    }

    /**
     * Called when an element in menu tree is selected.
     * 
     * @param event
     */
    public void processMenuTreeSelection(ActionEvent event) {
        // Assumes menuTree is bound and its current node is a MenuTreeNode; a null selection makes
        // the next call fail.
        MenuTreeNode selectedNode = (MenuTreeNode) menuTree.getCurrentNode();

        // Before navigate to the selected page, check the properties and hide or
        // show the toolbar.
        // when the selected page is the old UI page, then hide the toolbar of
        // the kana frame; otherwise, display the toolbar
        HttpServletRequest request = getRequest();
        // The toolbar is hidden before onNavigate so a node can show it again during that call;
        // nodes that do not set it leave it hidden.
        NewNavigator.setShowTopToolbar(request, false); // initially set to be
        // false

        selectedNode.onNavigate();
        // Both panes are replaced, even when the node supplies only one URL.
        navigateTo(selectedNode.getMainUrl(), selectedNode.getWindowsUrl());
    }

    /**
     * Navigate to a navigation rule
     * 
     * @param navigationRule
     */
    public void navigateTo(String navigationRule) {
        String[] urls = NAVIGATION.get(navigationRule);
        // An unknown rule fails loudly rather than leaving the panes unchanged.
        if (urls == null) {
            throw new IllegalArgumentException(navigationRule
                    + " is not defined in HomePage");
        }
        navigateTo(urls[0], urls[1]);
    }

    // Little methods used for JSP
    public boolean isShowTopToolbar() {
        HttpServletRequest request = getRequest();
        return NewNavigator.isShowTopToolbar(request);

    }

    /** Get the request from the external context of the current instance.
     */
    private HttpServletRequest getRequest() {
        return (HttpServletRequest) FacesContext.getCurrentInstance()
                .getExternalContext().getRequest();
    }

    /**
     * Navigate to main panel and window panel
     * 
     * @param mainUrl
     * @param windowsUrl
     */
    public void navigateTo(String mainUrl, String windowsUrl) {
        // Each source is set before its pane refresh, so the refresh loads the new path.
        mainPaneSrc = mainUrl;
        mainPane.forceRefresh();
        windowsPaneSrc = windowsUrl;
        windowsPane.forceRefresh();
    }

    // --------------------- Getter and Setters
    public TreeModel getMenuTreeModel() {
        // Covers access through the getter when the Seam factory has not run yet.
        if (menuTreeModel == null) {
            createMenuTreeModel();
        }
        return menuTreeModel;
    }

    public void setMenuTreeModel(TreeModel menuTreeModel) {
        this.menuTreeModel = menuTreeModel;
    }

    public FaceletPanel getMainPane() {
        return mainPane;
    }

    public void setMainPane(FaceletPanel mainPane) {
        this.mainPane = mainPane;
    }

    public String getMainPaneSrc() {
        return mainPaneSrc;
    }

    public void setMainPaneSrc(String mainPaneSrc) {
        this.mainPaneSrc = mainPaneSrc;
    }

    public FaceletPanel getWindowsPane() {
        return windowsPane;
    }

    public void setWindowsPane(FaceletPanel windowsPane) {
        this.windowsPane = windowsPane;
    }

    public String getWindowsPaneSrc() {
        return windowsPaneSrc;
    }

    public void setWindowsPaneSrc(String windowsPaneSrc) {
        this.windowsPaneSrc = windowsPaneSrc;
    }

    public Tree getMenuTree() {
        return menuTree;
    }

    public void setMenuTree(Tree menuTree) {
        this.menuTree = menuTree;
    }

    /**
     * 
     * @return User's department's security profile
     */
    public String getDepartmentSecurityProfile() {
        String profileName = "";
        UserRow loggedRow = KCFacesUtils.getSessionUserRow();

        Long departmentFromSession = KCFacesUtils
                .getSessionSelectedDepartmentID();

        // if user have not yet selected any department then set selected
        // department with
        // the department the user belongs to
        if (departmentFromSession == null || departmentFromSession == 0L) {
            // A missing or zero selection is replaced by the user's own department, then read back
            // so the lookup below uses the stored value. loggedRow must not be null here.
            KCFacesUtils.setSessionSelectedDepartmentID(loggedRow);// set to user
            // department
            // row
            departmentFromSession = KCFacesUtils
                    .getSessionSelectedDepartmentID();
        }
        // getting user selected department row
        DepartmentRow sessionDepartmentRow = (DepartmentRow) DepartmentTable
                .getInstance().getRow(departmentFromSession);
        // Falls back to the user's own profile when the selected department has no row or no
        // profile.
        if (sessionDepartmentRow != null
                && sessionDepartmentRow.getProfile() != null) {
            profileName = sessionDepartmentRow.getProfile().getName();
        } else {
            profileName = loggedRow.getProfile().getName();
        }
        // For example, profile "Sales" gives "(Sales)".
        return "(" + profileName + ")";
    }

    /**
     * 
     * @param e
     *            Event fired from combo box where user select his
     *            department/category
     */

    public void selectedDepartmentIdChanged(ValueChangeEvent e) {
        // Throws NumberFormatException if the new value is not a number, and NullPointerException
        // if it is null.
        long departmentId = Long.parseLong(e.getNewValue().toString());
        // Ignores ids outside the user's departments, so a submitted value cannot select a
        // department the user may not see.
        if (!isDepartmentAccessible(departmentId)) {
            return;
        }
        KCFacesUtils.setSessionSelectedDepartmentID(departmentId);
    }

    /**
     * @param departmentId
     *            the department to look up
     * @return true if the department is among those the user has access to
     */
    private boolean isDepartmentAccessible(long departmentId) {
        UserRow loggedRow = KCFacesUtils.getSessionUserRow();
        // With no user in the session, no department is accessible.
        if (loggedRow == null) {
            return false;
        }
        // Uses the same department set as getDepartmentList, so only offered choices are accepted.
        DataRowArray departments = loggedRow.hasAccessToAllDepartments()
                ? DepartmentTable.getInstance().getRows(loggedRow.getCompany())
                : DepartmentTable.getInstance().getRowsByUser(loggedRow);
        for (int i = 0; i < departments.size(); ++i) {
            DepartmentRow row = (DepartmentRow) departments.elementAt(i);
            // Compares by the decimal string form of the row id, whatever its numeric type.
            if (Long.parseLong("" + row.getID()) == departmentId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 
     * @return List of all departments or categories that user has access to
     */
    public Map<String, String> getDepartmentList() {
        // Keyed by department name, so two departments with the same name collapse to one entry,
        // the later one winning. HashMap gives no display order.
        Map<String, String> departmentList = new HashMap<String, String>();

        UserRow loggedRow = KCFacesUtils.getSessionUserRow();

        Long departmentFromSession = KCFacesUtils
                .getSessionSelectedDepartmentID();

        // if user have not yet selected any department then set selected
        // department with
        // the department the user belongs to
        if (departmentFromSession == null || departmentFromSession == 0L) {
            // Same defaulting as getDepartmentSecurityProfile, so the combo box shows a selection
            // on first render.
            KCFacesUtils.setSessionSelectedDepartmentID(loggedRow);// set to user
            // department
            // row
            departmentFromSession = KCFacesUtils
                    .getSessionSelectedDepartmentID();
        }

        DataRowArray departments = null;
        if (loggedRow.hasAccessToAllDepartments()) {
            departments = DepartmentTable.getInstance().getRows(
                    loggedRow.getCompany());
        } else {
            departments = DepartmentTable.getInstance().getRowsByUser(loggedRow);
        }
        for (int i = 0; i < departments.size(); ++i) {
            DepartmentRow row = (DepartmentRow) departments.elementAt(i);
            // Values are id strings, which selectedDepartmentIdChanged parses back to long.
            departmentList.put(row.getName(), "" + row.getID());
        }
        return departmentList;
    }

    /**
     * Department is dynamically obtained
     * 
     * @return Currently selected department
     */
    public Long getSelectedDepartmentId() {
        // Always read from the session, so the value follows changes made elsewhere.
        return KCFacesUtils.getSessionSelectedDepartmentID();
    }

    /**
     * Department is dynamically obtained
     * 
     * @param value
     */
    public void setSelectedDepartmentId(Long value) {

    }

    /**
     * It's used to show a welcome message to the current user.
     * 
     * @return A welcome message containing: the user login and the last time he
     *         logged on.
     */
    public String getLogonInformation() {
        UserRow loggedRow = KCFacesUtils.getSessionUserRow();
        // Without a logged-in user, the literal text "null" is shown.
        String loginName = (loggedRow != null) ? loggedRow.getLogin() : "null";
        String lastLogonMessage = "Welcome, " + loginName + "!";
        /*
         * Getting the custom lastLogonDate parameter that was saved in the
         * session map.
         */
        ExternalContext externalContext = FacesContext.getCurrentInstance()
                .getExternalContext();
        // Set elsewhere under this session key; it is absent on a first login, in which case only
        // the greeting is shown.
        Date lastLogonDate = (Date) externalContext.getSessionMap().get(
                "lastLogonDate");
        if (lastLogonDate != null) {
            lastLogonMessage += " Last login: "
                    + CRMUtils.getHtmlTimeDate(lastLogonDate);
        }
        // add profile name
        lastLogonMessage += KCFacesUtils.i18n("login.securityProfile");
        return lastLogonMessage;
    }

    /**
     * @return version information.
     */
    public String getVersionInformation() {
        return Version.version;
    }

    /**
     * @return page information.
     */

    public String getPageInformation() {
        ExternalContext externalContext = FacesContext.getCurrentInstance()
                .getExternalContext();
        String path = externalContext.getRequestServletPath();
        if (path != null) {
            // Keeps only the last path segment, for example "/connect/home.seam" gives
            // "home.seam"; a null path gives "unknown".
            int index = path.lastIndexOf("/");
            if (index != -1) {
                path = path.substring(index + 1);
            }
        } else {
            path = "unknown";
        }
        return path;
    }

    /**
     * @return page log information.
     */
    public String getPageLogInformation() {
        String log = "Page: " + getPageInformation() + " ; Version: "
                + getVersionInformation();
        /*
         * Unless verbose debugging is on, the log is wrapped in an HTML
         * comment.
         */
        if (!Debug.CE.verbose) {
            // Hidden in an HTML comment so it stays in the page source without being displayed.
            log = "<!--" + log + "-->";
        }
        return log;
    }
}
