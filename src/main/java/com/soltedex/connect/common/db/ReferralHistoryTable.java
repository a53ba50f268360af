/*
 * Gives shared access to the REFERRAL_HISTORY table and adds nothing beyond what DataTable
 * provides.
 */
package com.soltedex.connect.common.db;

public class ReferralHistoryTable extends DataTable {

	private static ReferralHistoryTable table = new ReferralHistoryTable();

	public static ReferralHistoryTable getInstance() {
		return table;
	}

	private ReferralHistoryTable() {
		super("REFERRAL_HISTORY");
	}
}
