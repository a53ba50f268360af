/*
 * Holds a numeric value with its splice value and node name. Only the value can change after
 * construction, and it can be set either boxed or as a primitive, which is boxed here.
 */
package com.soltedex.connect.common.bl.sysreport;

import com.soltedex.connect.common.bl.BaseBusinessObject;

class SysReportColumnValueSnapshot extends BaseBusinessObject {
	
	private Double value;
	private long spliceValue;
	private String nodeName;
	
	SysReportColumnValueSnapshot(Double value, long spliceValue, String nodeName) {
		this.value = value;
		this.spliceValue = spliceValue;
		this.nodeName = nodeName;
	}
	
	Double getValue() {
		return value;
	}
	
	void setValue(Double value) {
		this.value = value;
	}
	
	void setValue(double value) {
		this.value = new Double(value);
	}
	
	long getSpliceValue() {
		return spliceValue;
	}
	
	String getNodeName() {
		return nodeName;
	}
	
}
