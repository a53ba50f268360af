/*
 * Reports a campaign's click and conversion measures per interest, using the interest column
 * lists, with the interest name as the only fixed column.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.MsgSegIntDataList;

public class CampInterest extends BaseConversationReport {

	public CampInterest(String URI, String queryString) {
		availableMeasurement = getMeasurement(getAvailableColumnsForInterest());
		displayColumnMask = getMeasurement(getDefaultColumnsForInterest());
		setURL(URI, queryString);
		columnAttributes.insertColumnAt(0,
				I18n.get("reports.view.label.interest", Localizer.getBrowserLocale()),
				"name");
		columnAttributes.setNumOfFixedColumns(1);
	}
	
	@Override
	public void loadList() {
		// setTimeParam comes before loadList(2) so the query uses the selected time range.
		list = new MsgSegIntDataList(convId, campId);
		((MsgSegIntDataList) list).setTimeParam(timeSelection, startDate, endDate);
		((MsgSegIntDataList) list).loadList(2);
	}
}
