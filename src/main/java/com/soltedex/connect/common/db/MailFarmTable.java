/*
 * Single shared table object for mail farm rows, with a query for the farms a user may choose
 * from.
 */
package com.soltedex.connect.common.db;

public class MailFarmTable extends CompanyDataTable
{
    private static MailFarmTable table = new MailFarmTable();

    public MailFarmTable()
    {
        super("MAILFARM_MASTER");
    }

    public static MailFarmTable getInstance()
    {
        return table;
    }

    /**
     * Normal farm IDs start at 2, above the reserved default ID 1.
     */
    public long getMinNormalId()
    {
        return MailFarmRow.MIN_NORMAL_ID;
    }

    public DataRowArray getRowsWithDefault(UserRow user)
    {
        DataSelect ds = new DataSelect();
        // The default farm matches by ID whatever its company, so it is listed together with the
        // user's company's own farms.
        ds.setWhere("MAILFARM_ID = ? OR COMPANY_ID = ? ");
        ds.addParam(MailFarmRow.DEFAULT);
        ds.addParam(user.getCompany().getID());
        ds.setOrder("lower(NAME)");
        return getRows(ds);
    }
}
