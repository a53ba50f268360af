package com.soltedex.connect.common.db;

public final class ClickHistoryRow extends DataRow{

	/**
	 *		Sets default values for a brand-new row.
	 */
	protected void setRowDefaults(){
	}

	/**
	 * Read-only row; nothing is defaulted for a new click record.
	 */
	public long getCustomerID(){
		return getLong("customer_id");
	}

}
