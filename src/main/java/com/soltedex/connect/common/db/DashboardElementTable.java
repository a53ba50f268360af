/*
 * Single shared table object for USER_DASHBOARD_ELEMENT. It looks up element rows with positional
 * DataSelect filters and creates new rows linked to a dashboard.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.bl.dashboard.Dashboard;

public class DashboardElementTable extends NormalDataTable
{
    private static final long serialVersionUID = 2545320733529270387L;

    /**
     * Created when the class loads. Because the constructor is private, getInstance always returns
     * this one object.
     */
    private static DashboardElementTable table = new DashboardElementTable();

    public static DashboardElementTable getInstance()
    {
        return table;
    }

    private DashboardElementTable()
    {
        super("USER_DASHBOARD_ELEMENT");
    }

    public DashboardElementRow getRow(long dashboard_id, long element_id, boolean excludeDeletedRows)
    {
        DataSelect ds = new DataSelect("DASHBOARD_ID = ? and ELEMENT_ID = ?");
        // Parameters are added in the same order as the placeholders: dashboard id first, then
        // element id.
        ds.addParam(dashboard_id);
        ds.addParam(element_id);
        ds.setExcludeDeletedRows(excludeDeletedRows);
        return (DashboardElementRow) getRow(ds);
    }

    /**
     * Uses the base table's default for deleted rows, unlike getRow, which lets the caller choose.
     */
    public DataRowArray getRows(long dashboard_id)
    {
        DataSelect ds = new DataSelect();
        ds.setWhere("DASHBOARD_ID = ?");
        ds.addParam(dashboard_id);
        return getRows(ds);
    }

    public DashboardElementRow createRow(Dashboard dashboard, UserRow user)
    {
        // The base class creates the row for the user, which runs setRowDefaults. The dashboard id
        // is then copied from the Dashboard object.
        DashboardElementRow dataRow = (DashboardElementRow) super.createRow(user);
        dataRow.setDashboardID(dashboard.getID());
        return dataRow;
    }
}
