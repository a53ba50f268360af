/*
 * Conversation-level report of aggregated message measurements per conversation, with the
 * conversation name as link column and an optional department column. loadList fills a
 * MsgAggDataList for the company and time selection, and getLinkUrl builds a drill-down link from
 * a row's conversation id.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.MsgAggDataList;

public class AllConversation extends BaseConversationReport {
	private long	companyId = 0;

	public AllConversation(String URI, String query) {
        availableMeasurement = getMeasurement(getAvailableColumns());
		displayColumnMask = getMeasurement(getDefaultColumns());
        setURL(URI, query);
        int i=0;
        columnAttributes.insertColumnAt(i, I18n.get("reports.view.label.conversation", Localizer.getBrowserLocale()), "name");
        columnAttributes.setLink(i++);
        if (CRMRuntime.getInstance().getUser().hasAccessToAllDepartments()) {
            columnAttributes.insertColumnAt(i++, I18n.get("reports.view.label.department", Localizer.getBrowserLocale()), "deptname");
        }
        // i is 1, or 2 with the department column, and that many leading columns stay fixed.
        columnAttributes.setNumOfFixedColumns(i);                               
	}

	public void loadList() {
		list = new MsgAggDataList();
		((MsgAggDataList)list).setCompanyId(companyId);
		((MsgAggDataList)list).setTimeParam(timeSelection, getStartDate(), getEndDate());
        ((MsgAggDataList)list).loadList(3);
	}

	/**
	 * Convenient method to implement linking to URL.
	 * @param row the row number of table.
	 * @param col the column number of table.
	 * @return String the URL.
	 */
	public String getLinkUrl(int row, int col) {
		String res = null;
		// Negative rows give null; conversation 5 with time selection 2 gives linkUrl, a question
		// mark, the getQueryParams output, then conv=5&timeSel=2.
		if (row >= 0) {
			DataObject dob = list.getObject(row);
			long conv = dob.getLong("conversation_id");
			res = linkUrl + "?" + getQueryParams("dispCol,c,cs") + "conv" + "=" + conv + "&" + "timeSel" + "=" + timeSelection;
		}
		return (res);		
	}

	public void setCompanyId(long id) {
		companyId = id;
	}
}
