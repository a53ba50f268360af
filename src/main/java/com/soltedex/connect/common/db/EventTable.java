package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;

import java.util.Date;

/**
 * Singleton access layer over EVENT_MASTER.
 */
public class EventTable extends CompanyDataTable {
	private static EventTable table = new EventTable();

	public static EventTable getInstance() {
		return table;
	}

	private EventTable() {
		super("EVENT_MASTER");
	}

	// Only get the company's events with SINGLE_CUSTOMER_IND = 'Y',
	// ordered by name.
	public VArray getSingleCustomerRows(UserRow user) {
		// Scoped to the user's company, unlike the overload that takes maxRows.
		String where = "SINGLE_CUSTOMER_IND = ? and COMPANY_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam("Y");
		ds.addParam(user.getCompanyID());
		ds.setOrder("NAME");
		return getRows(ds);
	}

	public EventRow createRow(CampaignRow campaign) {
		return (EventRow) createRow(campaign.getUser());
	}

	// returns the events that have queue entries with status 99 or 3
	// last updated before the retention date.
	public VArray getExpiredRows(Date retentionDate) {
		// identify the eligible list of event using EVENT_QUEUE table!
		String where = "exists (select 'x' from EVENT_QUEUE" +
				" where EVENT_ID = EM.EVENT_ID " +
				" and STATUS_CODE in (99, 3) " +
				" and " + Database.getSQLFunction().getNVL("UPDATE_DATETIME", "INSERT_DATETIME") + " < ?)";

		DataSelect ds = new DataSelect(where);
		// The EM alias is what lets the subquery refer to the outer event row.
		ds.setAlias("EM");
		ds.addParam(retentionDate);
		return getRows(ds);
	}

	// returns single-customer events that have pending queue entries
	// which are due and not yet expired.
	public VArray getSingleCustomerRows(int maxRows) {
		// A null EXPIRATION_DATE becomes the database time plus one, so entries with no expiry
		// still pass the "> now" test.
		String where = "SINGLE_CUSTOMER_IND = 'Y'" +
				" and EVENT_ID not in (" + EventRow.DEFAULT_SUBSCRIBE_ID + ", " + EventRow.DEFAULT_UNSUBSCRIBE_ID + ") " + // subscribe/unsubscribe
				" and exists" +
				"   (select 'x' from EVENT_QUEUE" +
				"     where EVENT_ID = EVENT_MASTER.EVENT_ID" +
				"     and STATUS_CODE = 1" +
				"     and " + Database.getSQLFunction().getNVL("STAGING_IND", "'N'") + " = 'N'" +
				"     and EFFECTIVE_DATE <= ?" +
				"     and " + Database.getSQLFunction().getNVL("EXPIRATION_DATE", Database.getSQLFunction().addTime(Database.SYSDATE, 1)) + " > ?)";

		DataSelect ds = new DataSelect(where);
		Date now = CRMTime.getCurrentDate();
		// The same instant is bound for both the due and the expiry check.
		ds.addParam(now);
		ds.addParam(now);

		ds.setMaxRows(maxRows);
		return getRows(ds);
	}

}
