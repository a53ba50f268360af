/*
 * Campaign-level report of aggregated message measurements per campaign. The constructor sets the
 * available measurement mask, the leading name columns and the link on the campaign column.
 * loadList fills a MsgAggDataList filtered by company, campaign type and time selection;
 * getSummary renders its first row, loading the list on first use; getLinkUrl turns a row into a
 * link carrying its campaign id and the time selection.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.sysparam.dbm.UseValuesFromInstanceLog;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.MsgAggDataList;

public class AllCampaign extends BaseConversationReport
{
	private long		companyId = 0;
    private boolean oneRow;
	/**
	 * Field initializers run before the constructor body, so this flag is already set when the
	 * constructor calls getAvailableColumns.
	 */
	private boolean		fetchInstanceLog = UseValuesFromInstanceLog.getInstance().getBoolean();

	public AllCampaign(String URI, String query) {
        availableMeasurement = getMeasurement(getAvailableColumns());
        thisIsTimePage = false;
		setURL(URI, query);
        oneRow = false;
        int i=0;
        // Column 0 shows the campaign name and is the link column.
        columnAttributes.insertColumnAt(i, I18n.get("reports.view.label.campaign", Localizer.getBrowserLocale()), "name");
        columnAttributes.setLink(i++);
        if (CRMRuntime.getInstance().getUser().hasAccessToAllDepartments()) {
            columnAttributes.insertColumnAt(i++, I18n.get("reports.view.label.department", Localizer.getBrowserLocale()), "deptname");
        }
        columnAttributes.insertColumnAt(i, I18n.get("reports.view.label.conversation", Localizer.getBrowserLocale()), "conv_name");

        // i counts the columns before the conversation column, so 3 columns stay fixed with the
        // department column and 2 without it.
        columnAttributes.setNumOfFixedColumns(i+1);
	}

	public void loadList() {
		list = new MsgAggDataList();
		((MsgAggDataList)list).setCompanyId(companyId);
		((MsgAggDataList)list).setCampaignType(campTypeSelection);
		((MsgAggDataList)list).setTimeParam(timeSelection, getStartDate(), getEndDate());
        ((MsgAggDataList)list).loadList(2);
	}

    public String getSummary(long columns) {
        if (list== null)
            loadList();
     	HtmlSummary t = new HtmlSummary(list.getFirst(), columnAttributes);
        // Only measurements that are both requested and available are rendered.
        return t.getHTML(columns & availableMeasurement);
    }

    public boolean isOneRow() {
        return oneRow;
    }

    /**
    * Convenient method to implement linking to URL.
    * @param row the row number of table.
    * @param col the column number of table.
    * @return String the URL.
    */
    public String getLinkUrl(int row, int col) {
        String res = null;
        // Negative rows give null; campaign 17 with time selection 3 gives linkUrl, a question
        // mark, the getQueryParams output, then camp=17&timeSel=3.
        if (row >= 0) {
			DataObject dob = list.getObject(row);
			long camp = dob.getLong("campaign_id");
            res = linkUrl + "?" + getQueryParams("dispCol,c,cs") + "camp" + "=" + camp + "&" + "timeSel" + "=" + timeSelection;
		}
		return (res);	
    }

	public void setCompanyId(long id) {
		companyId = id;
	}

    protected long[] getAvailableColumns() {
		// Each entry is a single bit; the instance-log setting selects a shorter set, and
		// getMeasurement turns the chosen set into availableMeasurement.
		if (fetchInstanceLog)
			return new long[] {1L, 2L, 8L, 32L, 2048L, 8192L, 16384L, 32768L,
			                   65536L, 131072L, 262144L, 524288L, 1048576L, 2097152L,
			                   4194304L, 8388608L, 16777216L, 33554432L, 67108864L,
			                   134217728L, 268435456L, 536870912L, 1073741824L,
			                   2147483648L, 4294967296L, 17179869184L, 68719476736L
                               };
		else
			return new long[] {1L, 2L, 4L, 8L, 16L, 32L, 64L, 128L, 256L, 512L, 1024L,
			                   2048L, 4096L, 8192L, 16384L, 32768L, 65536L, 131072L,
			                   262144L, 524288L, 1048576L, 2097152L, 4194304L, 8388608L,
			                   16777216L, 33554432L, 67108864L, 134217728L, 268435456L,
			                   536870912L, 1073741824L, 2147483648L, 4294967296L,
			                   8589934592L, 17179869184L, 34359738368L, 68719476736L
							   };
    }

 
}
