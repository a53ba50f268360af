/*
 * Reports a campaign split by demographic value. A value column and a type column come before the
 * shared measures, and it passes -1 to setSortNum so its tables skip the sortNum check in
 * getTable.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.ObjectName;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.MsgDemoSegDataList;

public class CampDemographic extends BaseConversationReport{
	
	public CampDemographic(String URI, String queryString) {
		setURL(URI, queryString);
		String attName;
		// A positive demoSelection puts the attribute's own name in the heading; otherwise a
		// generic localized label is used.
		if (demoSelection > 0)
			attName = ObjectName.get("attribute", demoSelection);
		else 
			attName = I18n.get("reports.view.label.demographic.value", Localizer.getBrowserLocale());

		columnAttributes.insertColumnAt(0, attName, "name");
		columnAttributes.setNumOfFixedColumns(2);
		columnAttributes.insertColumnAt(1, 
				I18n.get("reports.view.label.demographic.type", Localizer.getBrowserLocale()), 
				"demoName", 4);
		setSortNum(-1);
	}
	
	public void setAdditionalDimensionColumnAttrib(String attribute) {
		columnAttributes.setAdditionalDimensionColumn(1,attribute);
	}
	
	@Override
	public void loadList() {
		// Time parameters must be set before loadList runs.
		list = new MsgDemoSegDataList(convId, campId, demoSelection);
		((MsgDemoSegDataList) list).setTimeParam(timeSelection, startDate, endDate);
		list.loadList();
	}
}
