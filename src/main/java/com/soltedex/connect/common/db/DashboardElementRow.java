/*
 * Typed accessors for one dashboard element record. Each getter and setter reads or writes one
 * named column through the NormalDataRow helpers, using int for codes, positions and sizes and
 * long for ids. The constants supply the default status and the element type codes that
 * setElementType stores.
 */
package com.soltedex.connect.common.db;

public class DashboardElementRow extends NormalDataRow
{
    /**
     * Written to status_code by setRowDefaults.
     */
    public static final int STATUS_ACTIVE = 1;

    /**
     * Codes stored in element_type. setElementType accepts any int and does not check it against
     * these values.
     */
    public static final int ELT_TYPE_URL = 1;
    public static final int ELT_TYPE_CHART_URL = 2;
    public static final int ELT_TYPE_REPORT = 3;
    public static final int ELT_TYPE_EMAIL_RATES = 4;
    public static final int ELT_TYPE_COMP_STATUS = 5;
    public static final int ELT_TYPE_CAMP_STATUS = 6;
    public static final int ELT_TYPE_MESG_STATUS = 7;

    /**
     * Fills in status_code as active, so a new row carries an active status unless a caller
     * overwrites it.
     */
    @Override
    protected void setRowDefaults()
    {
        setInt("status_code", STATUS_ACTIVE);
    }

    public long getElementID()
    {
        return getLong("element_id");
    }

    /**
     * The element id is stored as a long. It is the second key that DashboardElementTable.getRow
     * matches on, after the dashboard id.
     */
    public void setElementID(long val)
    {
        setLong("element_id", val);
    }

    public long getDashboardID()
    {
        return getLong("dashboard_id");
    }

    public void setDashboardID(long val)
    {
        setLong("dashboard_id", val);
    }

    public int getElementType()
    {
        return getInt("element_type");
    }

    public void setElementType(int val)
    {
        setInt("element_type", val);
    }

    public String getElementParam()
    {
        return getString("element_param");
    }

    /**
     * The meaning of this string depends on the element type, and the row stores it as given.
     */
    public void setElementParam(String val)
    {
        setString("element_param", val);
    }

    public int getRefreshInterval()
    {
        return getInt("refresh_interval");
    }

    public void setRefreshInterval(int val)
    {
        setInt("refresh_interval", val);
    }

    /**
     * pos_row and pos_column hold the element's grid position. size_width and size_height below
     * hold its span, all as ints.
     */
    public int getPosRow()
    {
        return getInt("pos_row");
    }

    public void setPosRow(int val)
    {
        setInt("pos_row", val);
    }

    public int getPosColumn()
    {
        return getInt("pos_column");
    }

    public void setPosColumn(int val)
    {
        setInt("pos_column", val);
    }

    public int getSizeWidth()
    {
        return getInt("size_width");
    }

    public void setSizeWidth(int val)
    {
        setInt("size_width", val);
    }

    public int getSizeHeight()
    {
        return getInt("size_height");
    }

    public void setSizeHeight(int val)
    {
        setInt("size_height", val);
    }

    public String getName()
    {
        return getString("name");
    }

    public void setName(String name)
    {
        setString("name", name);
    }

    public String getDescription()
    {
        return getString("description");
    }

    public void setDescription(String desc)
    {
        setString("description", desc);
    }
}
