/*
 * Report of message measurements per link within the current conversation, with the link name as
 * the only fixed, linked column. loadList builds a MsgSegLinkDataList from convId and loads it for
 * the time selection and date range.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.MsgSegLinkDataList;

public class AllLink  extends BaseConversationReport
{
	private long companyId = 0;

    public AllLink(String URI,String query) {
		availableMeasurement = getMeasurement(getAvailableColumnsForLink());
		displayColumnMask    = getMeasurement(getDefaultColumnsForLink());
		setURL(URI, query);

		columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.link", Localizer.getBrowserLocale()), "name");
		columnAttributes.setLink(0);
		columnAttributes.setNumOfFixedColumns(1);
	}

	public void loadList() {
		list = new MsgSegLinkDataList( convId);
		((MsgSegLinkDataList)list).setTimeParam(timeSelection, startDate,endDate);
		((MsgSegLinkDataList)list).loadList(1);
	}

	public void setCompanyId(long id) {
		companyId = id;
	}
}
