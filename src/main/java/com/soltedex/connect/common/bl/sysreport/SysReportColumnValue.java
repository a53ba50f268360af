/*
 * A snapshot value tied to the start date of its time slot; this is the element type that column
 * value lists hold. The shorter constructors fill in splice ID 0 and an empty node name, and the
 * datum constructor copies date, value, splice and node from a counter history record.
 */
package com.soltedex.connect.common.bl.sysreport;

import com.soltedex.connect.common.db.CounterHistoryDatum;

import java.util.Date;

public class SysReportColumnValue extends SysReportColumnValueSnapshot {

    private SysReportColumnTime date;
    
    SysReportColumnValue(Date startDate, Double value, long spliceID, String nodeName) {
    	super(value, spliceID, nodeName);
        date = new SysReportColumnTime(startDate);
    }

    SysReportColumnValue(Date startDate, double value, long spliceID, String nodeName) {
        this(startDate, new Double(value), spliceID, nodeName);
    }
    
    SysReportColumnValue(CounterHistoryDatum datum) {
    	this(datum.getDate(), datum.getValue(), datum.getSpliceValue(), datum.getNodeName());
    }
    
    SysReportColumnValue(Date startDate, Double value) {
    	this(startDate, value, 0L, "");
    }
    
    SysReportColumnValue(Date startDate, double value) {
    	this(startDate, value, 0L, "");
    }
    
    Date getDate() {
        return date.getDate();
    }

}
