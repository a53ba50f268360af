/*
 * Row type for X_MAILER_MASTER with one typed column, email_client_id, which new rows start at 0.
 */
package com.soltedex.connect.common.db;

/*
 * This represents the X_MAILER_MASTER table.
 */


public class XMailerRow extends MasterDataRow {

	protected void setRowDefaults() {
		setEmailClientID(0);
	}

	public long getEmailClientID()
	{
		return getLong("email_client_id");
	}
	public void setEmailClientID(long type)
	{
		setLong("email_client_id", type);
	}

}
