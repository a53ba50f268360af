/*
 * Single shared table object for USER_DASHBOARD_MASTER. It finds a user's dashboard by user id and
 * creates rows owned by a user.
 */
package com.soltedex.connect.common.db;

public class DashboardTable extends CompanyDataTable
{
    private static final long  serialVersionUID = 6928539649383892113L;

    private static DashboardTable table = new DashboardTable();

    public static DashboardTable getInstance()
    {
        return table;
    }

    private DashboardTable()
    {
        super("USER_DASHBOARD_MASTER");
    }

    public DashboardRow getRowByUserId(long userId)
    {
        // Deleted rows are excluded by default.
        return getRowByUserId(userId, true);
    }

    public DashboardRow getRowByUserId(long userId, boolean excludeDeletedRows)
    {
        DataSelect ds = new DataSelect("USER_ID = ?");
        ds.addParam(userId);
        ds.setExcludeDeletedRows(excludeDeletedRows);
        return (DashboardRow) getRow(ds);
    }

    /**
     * After base creation, user_id is set to the creating user's id, which getRowByUserId later
     * matches on.
     */
    @Override
    public DataRow createRow(UserRow user)
    {
        DashboardRow dataRow = (DashboardRow) super.createRow(user);
        dataRow.setUserID(user.getID());
        return dataRow;
    }
}
