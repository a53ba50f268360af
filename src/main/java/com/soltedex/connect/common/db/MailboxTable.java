/*
 * Single shared table object for mailboxes, with queries across all companies and within one
 * company.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public final class MailboxTable extends CompanyDataTable
{
    private static final long serialVersionUID = 1L;

    private static MailboxTable table = new MailboxTable();

    public static MailboxTable getInstance()
    {
        return table;
    }

    private MailboxTable()
    {
        super("MAILBOX_MASTER");
    }

    /**
     * Filters on status only, so it returns active mailboxes from every company.
     */
    public VArray getAllActiveRows() {
        String where = "STATUS_CODE= ? ";
        DataSelect ds = new DataSelect(where);
        ds.addParam(MailboxRow.STATUS_ACTIVE);
        return getRows(ds);
    }

	public DataRowArray getAllRowsByCompany(UserRow userRow)
	{
		// No status filter here, so inactive and deleted mailboxes of the user's company are
		// included.
		String where = "COMPANY_ID = ? ";
		DataSelect ds = new DataSelect(where);
		ds.addParam(userRow.getCompanyID());
		return getRows(ds);
	}

}
