package com.soltedex.connect.gui.dashboard;

import com.soltedex.connect.common.bl.dashboard.Dashboard;
import com.soltedex.connect.common.bl.dashboard.DashboardElementList;
import com.soltedex.connect.common.db.DashboardRow;
import com.soltedex.connect.common.db.DashboardTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.survey.util.KCFacesUtils;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Create;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

/**
 * The bean that works as data holder of edited dashboard for current user's
 * session.
 */
@Name("DashboardEditData")
@Scope(ScopeType.SESSION)
public class DashboardEditData {
    /**
     * The currently edited dashboard.
     */
    private Dashboard dashboard;

    /**
     * The current dashboard id that should be loaded for view.
     */
    private long viewDashboardId;

    /**
     * Runs when Seam creates this session-scoped bean, so the view id reflects the user's stored
     * dashboard at session start.
     */
    @Create
    public void createComponent() {
        // Set the user's current dashboard id.
        initViewDashbordId();
    }

    /**
     * Sets the dashboard id of user's dashboard that should be loaded on
     * first load of dashboard page.
     */
    public void initViewDashbordId() {
        // Requires a session user, because the dashboard lookup is by that user's id.
        UserRow user = KCFacesUtils.getSessionUserRow();
        // Get current user dashboard row id.
        DashboardRow dashboardRow =
            DashboardTable.getInstance().getRowByUserId(user.getID());
        if (dashboardRow != null) {
            // Set dashboard id.
            this.viewDashboardId = dashboardRow.getID();
        } else {
            // If there is no user's current dashboard (that is stored in
            // DB) - just don't load anything.
            this.viewDashboardId = 0;
        }
    }

    public void editDashboard(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    /**
     * Edit mode means the dashboard's row already exists rather than being new. This needs
     * editDashboard to have supplied a dashboard first.
     */
    public boolean isEditMode() {
        return !this.dashboard.getDashboardRow().isNew();
    }

    public Dashboard getDashboard() {
        return dashboard;
    }

    /**
     * After reset, getDashboard and getElementsList return null until editDashboard is called
     * again.
     */
    public void reset() {
        this.dashboard = null;
    }

    /**
     * Gets dashboard elements list.
     * @return the dashboard elements list.
     */
    public DashboardElementList getElementsList() {
        if (this.dashboard == null) {
            return null;
        } else {
            return this.dashboard.getDashboardElementList();
        }
    }

    /**
     * Retrieves the new dashboard id.
     * @return the new dashboard id to load dashboard elements from.
     */
    public long getViewDashboardId() {
        return viewDashboardId;
    }

    /**
     * Sets the new dashboard id to load dashboard elements from.
     * @param viewDashboardId the new dashboard id to load dashboard elements
     * from.
     */
    public void setViewDashboardId(long viewDashboardId) {
        this.viewDashboardId = viewDashboardId;
    }
}
