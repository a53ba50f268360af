/*
 * Reports a campaign per message, with a linked message name and a decoded message type as fixed
 * columns ahead of the general measures. Each row links to a page keyed by message_id and the time
 * selection.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.db.HashCode;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.MsgTrackSegDataList;

import java.util.Hashtable;

// This class extends the BaseConversationReports and returns the data list
// containing campaign based information 

public class CampMessage extends BaseConversationReport {

	public CampMessage(String URI, String queryString) {
		setURL(URI, queryString);
		// Recomputes the same general mask the base constructor already set; the display mask
		// keeps the base default.
		availableMeasurement = getMeasurement(getAvailableColumns());
				
		columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.message.name", Localizer.getBrowserLocale()), "name");
    	columnAttributes.setLink(0);
		columnAttributes.setNumOfFixedColumns(2);
		columnAttributes.insertColumnAt(1, 
				I18n.get("reports.view.label.message.type", Localizer.getBrowserLocale()),
				"type",
				5);
		// The HashCode lookup over interaction_type_code and interaction_master becomes the decode
		// table for column 1, so stored type codes are shown through it.
		Hashtable ht = new HashCode("interaction_type_code", "interaction_master");
		columnAttributes.setDeCodeValues(1, ht);
	}

	public void setAdditionalDimensionColumnAttrib(String attribute) {
		columnAttributes.setAdditionalDimensionColumn(1,attribute);
	}
	
	@Override
	public void loadList() {
		list = new MsgTrackSegDataList(convId, campId);
		((MsgTrackSegDataList) list).setTimeParam(timeSelection, startDate, endDate);
		list.loadList();
		Debug.RP.println("Has the list! for campaign: " + campId);
	}
	
	@Override
	public String getLinkUrl(int row, int col) {
		String res = null;
		if (row >= 0) {
			DataObject dob = list.getObject(row);
			long message = dob.getLong("message_id");			
			// For message 42 and timeSelection 3, the URL ends with mesg=42&timeSel=3 after the
			// kept query parameters.
			res = linkUrl + "?" + getQueryParams("dispCol,c,cs,conv,camp") +
				"mesg" + "=" + message + "&" +
				"timeSel" + "=" + timeSelection;
				
		}
		return res;
	}
}
