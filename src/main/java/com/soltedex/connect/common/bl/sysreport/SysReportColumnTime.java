/*
 * Wraps a single date as a business object so a time slot can sit in a business-object list.
 */
package com.soltedex.connect.common.bl.sysreport;

import com.soltedex.connect.common.bl.BaseBusinessObject;

import java.util.Date;

class SysReportColumnTime extends BaseBusinessObject {
	
	private Date date;
	
	SysReportColumnTime(Date date) {
		this.date = date;
	}
	
	Date getDate() {
		return date;
	}
}
