/*
 * Time-based report of aggregated measurements per SMPP server, with the server name as the only
 * fixed, linked column. loadList builds an SmppAggTimeDataList from the time selection and date
 * range, getSummary renders its first row after loading on demand, and getLinkUrl links a row by
 * its smppserver_id.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.SmppAggTimeDataList;

public class AllSmpp  extends BaseConversationReport {
	private boolean oneRow ;
	
    public AllSmpp(String URI,String query) {
        availableMeasurement = getMeasurement(getAvailableColumnsForSmpp());
		displayColumnMask    = getMeasurement(getDefaultColumnsForSmpp());
		thisIsTimePage = true;
		setURL(URI, query);
		oneRow = false;
		
		columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.smpp", Localizer.getBrowserLocale()), "name");
		columnAttributes.setLink(0);
		columnAttributes.setNumOfFixedColumns(1);
    }
    
	public void loadList () {
		list = new SmppAggTimeDataList(0, 0L, timeSelection, getStartDate(), getEndDate());
	}
    public String getSummary(long columns) 	{
		if (list== null) {
			loadList();
		}

		HtmlSummary t = new HtmlSummary(list.getFirst(), columnAttributes);
		// Only requested measurements that are also available for SMPP are rendered.
		return t.getHTML(columns & availableMeasurement);
	}

	/**
	 * Convenient method to implement linking to URL.
	 * @param row the row number of table.
	 * @param col the column number of table.
	 * @return String the URL.
	 */
	public String getLinkUrl(int row, int col) {
		String res = null;
		// Negative rows give null; server 3 with time selection 4 gives linkUrl, a question mark,
		// the getQueryParams output, then smpp=3&timeSel=4.
		if (row >= 0) {
			DataObject dob = list.getObject(row);
			long smppServerId = dob.getLong("smppserver_id");
			res = linkUrl + "?" + getQueryParams("dispCol,c,cs") + "smpp" + "=" + smppServerId + "&" + "timeSel" + "=" + timeSelection;
		}
		return (res);	
	}

	public boolean isOneRow() {
		return oneRow;
	}
}
