/*
 * Report of message measurements per interest within the current conversation and campaign, with
 * the interest name as the only fixed column and no link column. loadList builds a
 * MsgSegIntDataList from convId and campId and loads it for the time selection.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.MsgSegIntDataList;

public class AllInterest extends BaseConversationReport
{
	private long		companyId = 0;

	public AllInterest(String URI, String query) {
    availableMeasurement = getMeasurement(getAvailableColumnsForInterest());
		displayColumnMask = getMeasurement(getDefaultColumnsForInterest());
		setURL(URI, query);
		setURL(URI, query);
		
		columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.interest", Localizer.getBrowserLocale()), "name");
		columnAttributes.setNumOfFixedColumns(1);
	}

	public void loadList() {
		// The startDate and endDate fields are read directly here rather than through getStartDate
		// and getEndDate.
		list = new MsgSegIntDataList( convId, campId);
		((MsgSegIntDataList)list).setTimeParam(timeSelection, startDate,endDate);
    ((MsgSegIntDataList)list).loadList(7);
	}

	public void setCompanyId(long id) {
		companyId = id;
	}
}
