/*
 * Gives access to REPORT_OPTIONS rows keyed by report id and user id. createRow fills both keys,
 * getRow looks a row up by both, and getActiveMailers returns the rows whose EMAIL_IND is "Y" as a
 * list.
 */
package com.soltedex.connect.common.db;

import java.util.List;

public class ReportOptionsTable extends DataTable {

	private static final ReportOptionsTable instance = new ReportOptionsTable();

	public static ReportOptionsTable getInstance() {
		return instance;
	}

	/**
	 * The constructor is public, so instances other than the shared one can be created.
	 */
	public ReportOptionsTable() {
		super("REPORT_OPTIONS");
	}

	public ReportOptionsRow createRow(long reportId, long userId) {
		ReportOptionsRow row = (ReportOptionsRow) super.createRow();
		row.setReportId(reportId);
		row.setUserId(userId);
		return row;
	}

	public ReportOptionsRow getRow(long reportId, long userId) {
		DataSelect ds = new DataSelect("REPORT_ID = ? AND USER_ID = ?");
		ds.addParam(reportId);
		ds.addParam(userId);
		return (ReportOptionsRow) getRow(ds);
	}

	public List<ReportOptionsRow> getActiveMailers() {
		DataSelect ds = new DataSelect("EMAIL_IND = ?");
		ds.addParam("Y");
		return getRows(ds).toList();
	}
}
