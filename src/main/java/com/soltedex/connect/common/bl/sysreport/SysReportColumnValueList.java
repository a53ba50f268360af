/*
 * Holds one column's values aligned to the slots of a time spec, so index i matches the spec's
 * i-th date. Values are added in date order, and skipped slots are filled with zero-valued holes.
 * Two lists over the same spec can then be combined slot by slot, with the result written into
 * this list's own values.
 */
package com.soltedex.connect.common.bl.sysreport;

import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectList;

import java.util.Date;

class SysReportColumnValueList extends BaseBusinessObject {

    private String columnName;
    private long id;
    private BusinessObjectList valueList = new BusinessObjectList();
    private long spliceID = 0L;
    private SysReportTimeSpec timeSpec;
    private String nodeName = "";

    SysReportColumnValueList(String name, SysReportTimeSpec timeSpec) {
        this.columnName = name;
        this.timeSpec = timeSpec;
    }

    String getColumnName() {
        return columnName;
    }
    
    void setID(long id) {        
    	this.id = id;
    }
    
    long getID() {
    	return id;
    }
    
    // Fills the slots before the value's date with zero values, then adds the value itself
    void addValue(SysReportColumnValue value){
        Date tempDate;
        // Starts at the current size, so earlier slots are never revisited. If the value's date
        // matches none of the remaining slots, every remaining slot becomes a zero hole and the
        // value itself is not stored. Example: slots t0, t1, t2, an empty list and a value at t2
        // give zero, zero, value.
        for(int i=valueList.size(); i< timeSpec.size(); i++) {
            tempDate = timeSpec.getDateAt(i);
            if(tempDate.equals(value.getDate())){
                valueList.addObjectToList(value);
                break;
            }else{
                // Each hole carries the incoming value's splice ID and node name.
                SysReportColumnValue timeHole = new SysReportColumnValue(tempDate,new Double(0), value.getSpliceValue(), value.getNodeName());
                valueList.addObjectToList(timeHole);
            }
        }
    }

    void addValue(SysReportColumnTime time) {
        valueList.addObjectToList(time);
    }

    BaseBusinessObject elementAt(int index) {
        return valueList.elementAt(index);
    }

    int size() {
        return valueList.size();
    }

    Object nextElement() {
        return valueList.nextElement();
    }

    /**
     * 301 selects division and 302 selects addition; any other code returns null and leaves this
     * list unchanged.
     */
    SysReportColumnValueList columnOperation(SysReportColumnValueList list2, int operatorType) {
        SysReportColumnValueList rc = null;
        switch (operatorType) {
        case 301:
            rc = divideValues(list2);
            break;
        case 302:
            rc = sumValues(list2);
            break;
        default:
            break;
        }
        return rc;
    }
    
    private  SysReportColumnValueList divideValues(SysReportColumnValueList valueList2) {
        SysReportColumnValue value1;
        SysReportColumnValue value2;
        Double updateValue = null;
        // Iterates over this list's size, so valueList2 must have at least as many entries; each
        // quotient replaces the value stored in this list.
        for (int i = 0; i < size(); i++) {
            value1 = getSysReportColumnValueAt(i);
            value2 = valueList2.getSysReportColumnValueAt(i);
            // Values within 1e-7 of zero count as zero. Zero over nonzero gives 0, zero over zero
            // gives NaN, and nonzero over zero gives positive infinity whatever the sign. Example:
            // 3 over 0.00000005 gives infinity.
            if(Math.abs(value1.getValue().doubleValue() - 0) < 0.0000001 && 
            		Math.abs(value2.getValue().doubleValue() - 0) >= 0.0000001) {
                updateValue = new Double(0);
            }else if(Math.abs(value1.getValue().doubleValue() - 0) < 0.0000001 && 
            		Math.abs(value2.getValue().doubleValue() - 0) < 0.0000001) {
            	updateValue = new Double(Double.NaN);
            }else if(Math.abs(value2.getValue().doubleValue() - 0) < 0.0000001) {
            	updateValue = new Double(Double.POSITIVE_INFINITY);	
            }else{ 
                double newValue = value1.getValue() / value2.getValue();
                updateValue = new Double(newValue);
            }
            value1.setValue(updateValue);
        }
        return this;
    }

    SysReportColumnValueList sumValues(SysReportColumnValueList list2) {
        SysReportColumnValue value1;
        SysReportColumnValue value2;
        for (int i = 0; i < size(); i++) {
            value1 = getSysReportColumnValueAt(i);
            value2 = list2.getSysReportColumnValueAt(i);
            // Adds slot by slot in place; list2 must be at least as long as this list.
            value1.setValue(value1.getValue().doubleValue() + value2.getValue().doubleValue());
        }
        return this;
    }

    long getSpliceValue() {
        return spliceID;
    }

    String getNodeName() {
        return nodeName;
    }  
    
    void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }   
    
    void operateOnNullList() {
        for(int i=0;i < valueList.size();i++) {
            SysReportColumnValueSnapshot temp = (SysReportColumnValueSnapshot)valueList.elementAt(i);
            // Any value below 1e-7, negatives included, becomes NaN; every other value becomes
            // positive infinity.
            if(temp.getValue() - 0 < 0.0000001)
                temp.setValue(new Double(Double.NaN));
            else 
                temp.setValue(new Double(Double.POSITIVE_INFINITY));        
        }    
    }
    
    private SysReportColumnValue getSysReportColumnValueAt(int i) {
    	return(SysReportColumnValue) elementAt(i);
    }
    
    SysReportTimeSpec getSysReportTimeSpec() {
    	return timeSpec;
    }
}
