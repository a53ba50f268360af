/*
 * Reports a campaign's click and conversion measures per link, using the link column lists, with
 * the link name as the only fixed column.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.MsgSegLinkDataList;

public class CampLink extends BaseConversationReport {

	public CampLink(String URI, String queryString) {
		availableMeasurement = getMeasurement(getAvailableColumnsForLink());
		displayColumnMask = getMeasurement(getDefaultColumnsForLink());
		setURL(URI, queryString);
		columnAttributes.insertColumnAt(0,
				I18n.get("reports.view.label.link", Localizer.getBrowserLocale()),
				"name");
		columnAttributes.setLink(0);
		columnAttributes.setNumOfFixedColumns(1);
	}

	@Override
	public void loadList() {
		// As in the other reports, time parameters are set first and the load follows, here with
		// argument 3.
		list = new MsgSegLinkDataList(convId, campId);
		((MsgSegLinkDataList) list).setTimeParam(timeSelection, startDate, endDate);
		((MsgSegLinkDataList) list).loadList(3);
	}

}
