/*
 * Turns a date range into an ordered list of time points and stores them as this list's own
 * elements, so getDateAt(i) returns the i-th point. Points run from the start date up to, but not
 * including, the end date. The start, end and interval type are also kept for the getters.
 */
package com.soltedex.connect.common.bl.sysreport;

import com.solritra.common.lib.VArray;

import java.util.Calendar;
import java.util.Date;

/**
 * SysReportTimeSpec represents date range.
 */
public final class SysReportTimeSpec extends VArray {
	
	private Date start;
	private Date end;
	private int timeIntervalTypeCode;
	
	SysReportTimeSpec(Date start, Date end, int timeIntervalTypeCode) {
		
		this.start 	= start;
		this.end	= end;
		this.timeIntervalTypeCode = timeIntervalTypeCode;
		
		// Worked example: hourly stepping from 00:00 to 03:00 adds 00:00, 01:00 and 02:00. If the
		// end is not after the start, the list stays empty.
		Date temp = start;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
					
		// Step by day for interval type 202, otherwise by hour
		while(temp.before(end)) {
			addElement(temp);
			switch(timeIntervalTypeCode) {
				case SysReport.TIME_INTERVAL_TYPE_DAY:
					cal.add(cal.DATE,1);
					// Calendar.getTime builds a new Date each time, so each stored element is a
					// separate object rather than one shared, changing instance.
					temp = cal.getTime();
					break;				
				default:
					cal.add(cal.HOUR,1);
					temp = cal.getTime();
					break;
			}
		}
	}
	
	final Date getDateAt(int i) {
		return (Date)elementAt(i);
	}
	
	final Date getStartDate() {
		return start;
	}
	
	final Date getEndDate() {
		return end;
	}
	
	final int getTimeIntervalType() {
		return timeIntervalTypeCode;
	}

}
