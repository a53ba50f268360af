/*
 * Wraps a dashboard data row as a business object that owns the list of its elements. A dashboard
 * either wraps an existing DashboardRow or gets a new row created for a user through
 * DashboardTable. In both cases the element list is built next and registered as a dependent. Each
 * property accessor reads or writes straight through to that row.
 */
package com.soltedex.connect.common.bl.dashboard;

import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.DashboardRow;
import com.soltedex.connect.common.db.DashboardTable;
import com.soltedex.connect.common.db.UserRow;

public class Dashboard extends MasterBusinessObject {

    private DashboardElementList dashboardElementList;

    public Dashboard(DashboardRow dashboardRow) {
        super(dashboardRow);

        // Built only after the data row is in place, since the list's constructor calls getID() on
        // this dashboard to fetch its element rows.
        dashboardElementList = new DashboardElementList(this);
        addToDependentList(dashboardElementList);
    }

    public Dashboard(UserRow user) {
        // Asks DashboardTable to create a new row for the user instead of wrapping an existing
        // one; the superclass is set up without a row, so the row must be set before the element
        // list is built.
        setDataRow(DashboardTable.getInstance().createRow(user));
        dashboardElementList = new DashboardElementList(this);
        addToDependentList(dashboardElementList);
    }

    public DashboardElementList getDashboardElementList() {
        return dashboardElementList;
    }

    public DashboardRow getDashboardRow() {
        // Casts the base data row, so it throws ClassCastException if the row was set to any other
        // row type.
        return (DashboardRow)getDataRow();
    }

    public int getSizeRows() {
        return getDashboardRow().getSizeRows();
    }

    public void setSizeRows(int val) {
        getDashboardRow().setSizeRows(val);
    }

    public int getSizeColumns() {
        return getDashboardRow().getSizeColumns();
    }

    public void setSizeColumns(int val) {
        getDashboardRow().setSizeColumns(val);
    }

    public int getWidthPx() {
        return getDashboardRow().getWidthPx();
    }

    public void setWidthPx(int val) {
        getDashboardRow().setWidthPx(val);
    }

    public int getHeightPx() {
        return getDashboardRow().getHeightPx();
    }

    public void setHeightPx(int val) {
        getDashboardRow().setHeightPx(val);
    }

    public String getName() {
        return getDashboardRow().getName();
    }

    public void setName(String name) {
        getDashboardRow().setName(name);
    }

    public String getDescription() {
        return getDashboardRow().getDescription();
    }

    public void setDescription(String desc) {
        getDashboardRow().setDescription(desc);
    }

    public boolean isPublic() {
        return getDashboardRow().isPublic();
    }

    public void setPublic(boolean _public) {
        getDashboardRow().setPublic(_public);
    }
}
