/*
 * Time-based conversation report listing DomainAggTimeDataList rows for the campaign, message and
 * time selection, with a fixed domain column that links to a drill-down.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.reporter.db.DomainAggTimeDataList;

public class MesgDomain extends BaseConversationReport {
    
    private boolean oneRow;
    
    public MesgDomain(String URI, String query){
        availableMeasurement = getMeasurement(getAvailableColumnsForDomain());
        displayColumnMask = getMeasurement(getDefaultColumnsForDomain());
        // The time-page flag and both masks are set before setURL is called.
        thisIsTimePage = true;
        setURL(URI, query);
        oneRow = false;
        columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.domain", loc), "name");
        columnAttributes.setLink(0);
        columnAttributes.setNumOfFixedColumns(1);
    }
    
    public void loadList() {
        list = new DomainAggTimeDataList(4, campId, mesgId, timeSelection, getStartDate(),getEndDate());
    }
    
    public String getSummary(long columns) {
        if(list == null) loadList();
        // Summarises only the first row of the list. Columns are masked by availableMeasurement,
        // so asking for 0b110 with 0b011 available shows 0b010.
        HtmlSummary t = new HtmlSummary(list.getFirst(), columnAttributes);
        return t.getHTML(columns & availableMeasurement);
    }

    /**
     * Builds the drill-down link for the domain in the given row,
     * or null for a negative row.
     */
    public String getLinkUrl(int row, int col){
        String res = null;
        if(row < 0)
            return res;
        
        DataObject dob = this.list.getObject(row);
        // The domain_id value of the row becomes the domain parameter of the link.
        long domain = dob.getLong("domain_id");
        
        // Keeps only the listed query parameters and appends domain and timeSel. For example,
        // domain 42 and time selection 3 end the link with domain=42&timeSel=3.
        res = this.linkUrl + "?" + getQueryParams("dispCol,c,cs,conv,camp,mesg") +
                "domain" + "=" + domain + "&" +
                "timeSel"+"="+timeSelection;
        return res;
    }
    
    public boolean isOneRow() {
        return oneRow;
    }

}
