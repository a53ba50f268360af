/*
 * Models a stored system report backed by a SysReportRow, plus the display columns read from the
 * display-columns table for that row. A report either wraps an existing row or creates a new row
 * with defaults. In both cases the data row must be set before the display columns are loaded,
 * because the lookup keys on that row. Callers add or remove display columns by report-column
 * name, pick an interval type, and request a matrix for a date range.
 */
package com.soltedex.connect.common.bl.sysreport;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.SysReportDisplayColumnsRow;
import com.soltedex.connect.common.db.SysReportDisplayColumnsTable;
import com.soltedex.connect.common.db.SysReportRow;
import com.soltedex.connect.common.db.SysReportTable;

import java.util.Date;

public class SysReport extends MasterBusinessObject {
	public static final int TIME_INTERVAL_TYPE_HOUR = 201;
	public static final int TIME_INTERVAL_TYPE_DAY = 202;
	/**
	 * Created along with the object, so the list exists before any constructor body loads rows
	 * into it.
	 */
	private SysReportDisplayColumnList displayColumnList = new SysReportDisplayColumnList();

	public static SysReportList getSysReportList() {
		SysReportList reportList = new SysReportList();
		reportList.loadAllSysReports();
		return reportList;
	}

	/**
	 * The super call sets the data row first, which the display-column load then uses as its
	 * lookup key.
	 */
	SysReport(SysReportRow row) {
		super(row);
		loadSysReportDisplayColumnList();
		addToDependentList(displayColumnList);
	}

	public SysReport(String name) {
		// A fresh row gets defaults: empty description, date range 1, a 60-minute interval, and
		// unlocked.
		SysReportRow sysreportRow = (SysReportRow) SysReportTable.getInstance().createRow();
		sysreportRow.setName(name);
		sysreportRow.setDescription("");
		sysreportRow.setDefaultDateRange(1);
		sysreportRow.setDefaultIntervalMinutes(60);
		sysreportRow.setLocked(false);
		setDataRow(sysreportRow);
		loadSysReportDisplayColumnList();
		addToDependentList(displayColumnList);
	}

	public SysReport() {
		this("no name");
	}

	@Override
	public String getName() {
		return ((SysReportRow) getDataRow()).getName();
	}

	@Override
	public void setName(String name) {
		((SysReportRow) getDataRow()).setName(name);
	}

	@Override
	public void setDescription(String desc) {
		((SysReportRow) getDataRow()).setDescription(desc);
	}

	public void setLocked(boolean flag) {
		((SysReportRow) getDataRow()).setLocked(flag);
	}

	public boolean isLocked() {
		return ((SysReportRow) getDataRow()).isLocked();
	}

	private void setDefaultIntervalMinutes(int minutes) {
		((SysReportRow) getDataRow()).setDefaultIntervalMinutes(minutes);
	}

	public void setDayRangeType(int dateRangeType) {
		((SysReportRow) getDataRow()).setDefaultDateRange(dateRangeType);

	}

	/**
	 * Only the day type maps to 1440 minutes; the hour type and any unknown value both fall to 60.
	 */
	public void setTimeIntervalType(int timeIntervalType) {
		switch (timeIntervalType) {
		case TIME_INTERVAL_TYPE_DAY:
			setDefaultIntervalMinutes(1440);
			break;
		default:
			setDefaultIntervalMinutes(60);
			break;
		}
	}

	public SysReportDisplayColumnList getSysReportDisplayColumnList() {
		return displayColumnList;
	}

	public void addSysReportDisplayColumn(SysReportDisplayColumn displayColumn) {
		SysReportColumn column = displayColumn.getReportColumn();
		SysReportDisplayColumn col;
		String name = null;
		// Returns without adding when a column with the same report-column name is already
		// present, so names stay unique in the list.
		for (int i = 0; i < displayColumnList.size(); i++) {
			col = (SysReportDisplayColumn) displayColumnList.elementAt(i);
			name = col.getReportColumn().getName();
			if (name.equals(column.getName()))
				return;
		}
		displayColumnList.addObjectToList(displayColumn);
	}

	public SysReportDisplayColumn removeSysReportDisplayColumn(SysReportDisplayColumn displayColumn) {
		SysReportColumn column = displayColumn.getReportColumn();
		SysReportDisplayColumn col;
		String name = null;
		// Matches by report-column name rather than identity; only the first match is removed and
		// returned, and null comes back when nothing matches.
		for (int i = 0; i < displayColumnList.size(); i++) {
			col = (SysReportDisplayColumn) displayColumnList.elementAt(i);
			name = col.getReportColumn().getName();
			if (name.equals(column.getName())) {
				SysReportDisplayColumn temp = (SysReportDisplayColumn) displayColumnList.elementAt(i);
				displayColumnList.deleteElement(i, false);
				return temp;
			}
		}
		return null;
	}

	private void loadSysReportDisplayColumnList() {
		SysReportDisplayColumnsRow row;
		VArray vDisplayColumns = SysReportDisplayColumnsTable.getInstance().getRowsBySysReport(
				(SysReportRow) getDataRow());
		for (int i = 0; i < vDisplayColumns.size(); i++) {
			row = (SysReportDisplayColumnsRow) vDisplayColumns.elementAt(i);
			displayColumnList.addObjectToList(new SysReportDisplayColumn(row));
		}
	}

	public SysReportMatrix getSysReportMatrix(Date start, Date end, int intervalType) {

		SysReportMatrix rc = null;
		boolean spliceVersion = false;
		SysReportTimeSpec timeSpec = new SysReportTimeSpec(start, end, intervalType);
		// A list of exactly one column whose splice type is set hands the work to that column,
		// which builds the matrix itself. Every other case, including an empty list, goes through
		// the whole list.
		if (displayColumnList.size() == 1) {
			SysReportDisplayColumn displayColumn = displayColumnList.getSysReportDisplayColumnAt(0);
			if (displayColumn.getSpliceType() != SysReportDisplayColumn.NO_SPLICE) {
				rc = displayColumn.getSysReportMatrix(timeSpec);
				spliceVersion = true;
			}
		}
		if (!spliceVersion) {
			rc = displayColumnList.getSysReportMatrix(timeSpec);
		}
		return rc;
	}

	/**
	 * Name/value pairs for a selection list, mapping each label to the interval constant that
	 * setTimeIntervalType accepts.
	 */
	public static SysReportSelect getAllTimeIntervalTypes() {
		SysReportSelect select = new SysReportSelect();
		select.addNameValue("Hour", TIME_INTERVAL_TYPE_HOUR);
		select.addNameValue("Day", TIME_INTERVAL_TYPE_DAY);
		return select;
	}

	static public void main(String args[]) {
	}
}
