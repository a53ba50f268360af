/*
 * Represents one element of a dashboard: a row holding its type, a parameter string, a refresh
 * interval, a grid position, a size, a name and a description. An element either wraps a row
 * loaded from storage, as DashboardElementList does for each stored row, or gets a new row from
 * DashboardElementTable built from the dashboard and a user. The parent dashboard is handed to the
 * base class and read back by getDashboard. Every other accessor delegates straight to the row.
 */
package com.soltedex.connect.common.bl.dashboard;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.DashboardElementRow;
import com.soltedex.connect.common.db.DashboardElementTable;
import com.soltedex.connect.common.db.UserRow;

public class DashboardElement extends BusinessObject {

    public DashboardElement(DashboardElementRow row, Dashboard dashboard) {
        // Used when loading: the row already exists and the dashboard becomes the parent object.
        super(row, dashboard);
    }

    public DashboardElement(Dashboard dashboard, UserRow user) {

        // The parent is set before the row is created and attached, and the table builds the new
        // row from the dashboard and user rather than from this object.
        super(dashboard);
        DashboardElementRow row = DashboardElementTable.getInstance().createRow(dashboard, user);
        setDataRow(row);
    }

    public Dashboard getDashboard() {
        // Casts the parent given at construction, which both constructors set to a Dashboard.
        return (Dashboard)getParentObject();
    }

    public DashboardElementRow getDashboardElementRow() {
        // Throws ClassCastException if the data row is not a DashboardElementRow.
        return (DashboardElementRow)getDataRow();
    }

    public long getElementID() {
        return getDashboardElementRow().getElementID();
    }

    public void setElementID(long val) {
        getDashboardElementRow().setElementID(val);
    }

    public int getElementType() {
        return getDashboardElementRow().getElementType();
    }

    public void setElementType(int val) {
        getDashboardElementRow().setElementType(val);
    }

    public String getElementParam() {
        return getDashboardElementRow().getElementParam();
    }

    public void setElementParam(String val) {
        getDashboardElementRow().setElementParam(val);
    }

    public int getRefreshInterval() {
        return getDashboardElementRow().getRefreshInterval();
    }

    public void setRefreshInterval(int val) {
        getDashboardElementRow().setRefreshInterval(val);
    }

    /**
     * Position and size values pass through unchanged; nothing here checks them against the
     * dashboard's row and column counts.
     */
    public int getPosRow() {
        return getDashboardElementRow().getPosRow();
    }

    public void setPosRow(int val) {
        getDashboardElementRow().setPosRow(val);
    }

    public int getPosColumn() {
        return getDashboardElementRow().getPosColumn();
    }

    public void setPosColumn(int val) {
        getDashboardElementRow().setPosColumn(val);
    }

    public int getSizeWidth() {
        return getDashboardElementRow().getSizeWidth();
    }

    public void setSizeWidth(int val) {
        getDashboardElementRow().setSizeWidth(val);
    }

    public int getSizeHeight() {
        return getDashboardElementRow().getSizeHeight();
    }

    public void setSizeHeight(int val) {
        getDashboardElementRow().setSizeHeight(val);
    }

    public String getName() {
        return getDashboardElementRow().getName();
    }

    public void setName(String name) {
        getDashboardElementRow().setName(name);
    }

    public String getDescription() {
        return getDashboardElementRow().getDescription();
    }

    public void setDescription(String desc) {
        getDashboardElementRow().setDescription(desc);
    }

}
