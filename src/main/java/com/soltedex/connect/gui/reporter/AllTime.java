/*
 * Report of aggregated message measurements over time. The constructor chooses between a single
 * summary row and a per-day table from the time selection, and getSummary renders the first row of
 * a MsgAggTimeDataList, loading it on demand.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.MsgAggTimeDataList;

public class AllTime  extends BaseConversationReport {
	private boolean oneRow ;
	
    public AllTime(String URI,String query) {
		availableMeasurement = getMeasurement(getAvailableColumnsForTime());
		displayColumnMask = getMeasurement(getDefaultColumnsForTime());
		thisIsTimePage = true;
		setURL(URI, query);
		
		// timeSelection is read only after setURL; for values 1 and 2 the page shows one row with
		// every available measurement selected and no date column.
		if (timeSelection == 2 || timeSelection == 1) {
			oneRow = true;
			displayColumnMask = availableMeasurement;
		}
		else {
			oneRow = false;
			// Any other selection adds a fixed stat_day date column at position 0.
			columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.date", Localizer.getBrowserLocale()), "stat_day");
			columnAttributes.setFieldType(0, 6);
			columnAttributes.setNumOfFixedColumns(1);
		}
    }
    
    public void loadList () {
        list = new MsgAggTimeDataList(timeSelection, getStartDate(), getEndDate());
	}
    public String getSummary(long columns) 	{
		if (list== null) {
			loadList();
		}
		
		HtmlSummary t = new HtmlSummary(list.getFirst(), columnAttributes);
		return t.getHTML(columns & availableMeasurement);
	}

    public boolean isOneRow() {
    	return oneRow;
    }
}
