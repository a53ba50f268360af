package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.html.TimeChartData;
import com.soltedex.connect.gui.reporter.db.MsgAggTimeDataList;

/**
 * Summary pages that displays a table with time data for each row.
 */
public class MesgTime extends BaseConversationReport {
	/** true if this page is one row only. */
	private boolean oneRow;

	/**
	 * Constructor - what columns are available to be displayed with the report
	 */
	public MesgTime(String URI, String query) {
		// What Column are available?
		availableMeasurement = getMeasurement(getAvailableColumnsForTime());

		// What column are default (i.e., what to display if no information is
		// stored)
		displayColumnMask = getMeasurement(getDefaultColumnsForTime());

		// Does the time column display?
		thisIsTimePage = true;

		// Now pull through information on what the page is for.
		setURL(URI, query);

		// Only one row?
		if ((timeSelection != ReportDate.YESTERDAY) && (timeSelection != ReportDate.TODAY)) {
			// Ranges longer than one day show one row per day, so a date column is added first.
			oneRow = false;
			// Add columns to identify the date
			columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.date", loc), "stat_day");
			// The date column is given field type 6, used with the "stat_day" values.
			columnAttributes.setFieldType(0, 6);
			columnAttributes.setNumOfFixedColumns(1);

		} else {
			// TODAY and YESTERDAY give a single row, so every available column is shown and no
			// date column is added.
			oneRow = true;
			// All columns dispaly
			displayColumnMask = availableMeasurement;
		}
	}

	/**
	 * Loads the data to be displayed in the detail
	 */
	public void loadList() {
		// On init, instantiate
		list = new MsgAggTimeDataList(convId, campId, mesgId, timeSelection, getStartDate(),
				getEndDate());
	}

	/**
	 * Returns the summary statistics to be displayed
	 *
	 * @param columns
	 *            Mask where bit is set if the corresponding column is to be
	 *            returned.
	 * @return HTML to be used for the summary
	 */

	public String getSummary(long columns) {
		// List should not be null (but just in case)
		if (list == null)
			loadList();

		// The summary is built from the first row only, masked by availableMeasurement.
		HtmlSummary t = new HtmlSummary(list.getFirst(), columnAttributes);
		return t.getHTML(columns & availableMeasurement);
	}

	/**
	 * Returns true if this type of report does not have a time component to the
	 * result
	 *
	 * @return True if there is no time component to the page.
	 */
	public boolean isOneRow() {
		return oneRow;
	}

	/**
	 * Builds the time chart from the list unless it is already built.
	 */
	protected void loadChart() {
		// Check to see if the chart is alerady loaded.
		if (chart != null)
			return;

		// The chart needs the list, so the list is loaded first if it is missing.
		if (list == null)
			loadList();

		chart = new TimeChartData(list, columnAttributes, timeSelection, getStartDate(), getEndDate());
		// The series is set only after the chart exists, because setChartSeries works on the
		// chart.
		setChartSeries();
	}

}
