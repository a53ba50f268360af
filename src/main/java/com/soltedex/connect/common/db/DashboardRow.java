/*
 * Typed accessors for a dashboard master record owned by a user. It has grid and pixel sizes and a
 * public indicator, and it can load the dashboard's element rows.
 */
package com.soltedex.connect.common.db;

public class DashboardRow extends CompanyDataRow
{
    private static final long  serialVersionUID = -1441663002065330697L;

    public static final int STATUS_ACTIVE = 1;

    /**
     * Uses setStatus from CompanyDataRow instead of writing a column directly, so new dashboards
     * start active.
     */
    @Override
    protected void setRowDefaults()
    {
        setStatus(STATUS_ACTIVE);
    }

    public long getUserID()
    {
        return getLong("user_id");
    }

    public void setUserID(long id)
    {
        setLong("user_id", id);
    }

    public int getSizeRows()
    {
        return getInt("size_rows");
    }

    public void setSizeRows(int val)
    {
        setInt("size_rows", val);
    }

    public int getSizeColumns()
    {
        return getInt("size_columns");
    }

    public void setSizeColumns(int val)
    {
        setInt("size_columns", val);
    }

    public int getWidthPx()
    {
        return getInt("width_px");
    }

    public void setWidthPx(int val)
    {
        setInt("width_px", val);
    }

    public int getHeightPx()
    {
        return getInt("height_px");
    }

    public void setHeightPx(int val)
    {
        setInt("height_px", val);
    }

    /**
     * Stored through the indicator helpers rather than as an int column.
     */
    public boolean isPublic()
    {
        return getIndicator("public_ind");
    }

    public void setPublic(boolean flag)
    {
        setIndicator("public_ind", flag);
    }

    /**
     * Runs a fresh query on each call, matching DASHBOARD_ID to this row's id. The result is not
     * cached.
     */
    public DataRowArray getDashboardElements()
    {
        return DashboardElementTable.getInstance().getRows(this.getID());
    }
}
