/*
 * Reports a campaign per segment, with the segment name as one fixed, linked column over the
 * general measures. Each row links to a page keyed by segment_id and the time selection.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.MsgAggDataList;

public class CampSegment extends BaseConversationReport {


	public CampSegment(String URI, String queryString) {
		setURL(URI, queryString);
		
		columnAttributes.insertColumnAt(0,
				I18n.get("reports.view.label.segment.name", Localizer.getBrowserLocale()), "name");
    	columnAttributes.setLink(0);
		columnAttributes.setNumOfFixedColumns(1);	
	}
	
	@Override
	public void loadList() {
		// Dates come from getStartDate and getEndDate rather than the fields, and the load
		// argument is 5.
		list = new MsgAggDataList(convId, campId);
		((MsgAggDataList) list).setTimeParam(timeSelection, getStartDate(), getEndDate());
		((MsgAggDataList) list).loadList(5);
	}
	
	@Override
	public String getLinkUrl(int row, int col) {
		String res = null;
		if (row >= 0) {
			DataObject dob = list.getObject(row);
			long segment = dob.getLong("segment_id");			
			res = linkUrl + "?" + getQueryParams("dispCol,c,cs,conv,camp") +
				"seg" + "=" + segment + "&" +
				"timeSel" + "=" + timeSelection;
				
		}
		return res;
	}	
}
