/*
 * Reports a campaign's totals per email domain, using the domain column lists. Each row links to a
 * page keyed by domain_id and the time selection.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.reporter.db.DomainAggTimeDataList;

public class CampDomain extends BaseConversationReport {

	// shows aggregated data for all domains in that campaign
	
	private boolean oneRow; 

	public CampDomain(String URI, String queryString) {
		// Replaces the general masks set by the base constructor with the domain lists.
		availableMeasurement = getMeasurement(getAvailableColumnsForDomain());
		displayColumnMask = getMeasurement(getDefaultColumnsForDomain());
		thisIsTimePage = true;
		setURL(URI, queryString);
		oneRow = false;
		columnAttributes.insertColumnAt(0,
				I18n.get("reports.view.label.domain", loc),
				"name");
		columnAttributes.setLink(0);
		columnAttributes.setNumOfFixedColumns(1);
	}

	@Override
	public void loadList() {
		// The constructor receives all query arguments, and no separate load call follows, unlike
		// the other reports.
		list = new DomainAggTimeDataList(2,
				campId,
				timeSelection,
				getStartDate(),
				getEndDate());
	}

	public String getSummary(long columns) {
		if (list == null) loadList();
		// Only the first row is summarized, and requested columns outside the domain list are
		// masked off.
		HtmlSummary t = new HtmlSummary(list.getFirst(), columnAttributes);
		return t.getHTML(columns & availableMeasurement);
	}
	
	@Override
	public String getLinkUrl(int row, int col) {
		String res = null;
		if (row >= 0) {
			DataObject dob = list.getObject(row);
			long domain = dob.getLong("domain_id");			
			res = linkUrl + "?" + getQueryParams("dispCol,c,cs,conv,camp") +
				"domain" + "=" + domain + "&" +
				"timeSel" + "=" + timeSelection;
		}
		return res;
	}
	
	public boolean isOneRow(){
		return oneRow;
	}
}
