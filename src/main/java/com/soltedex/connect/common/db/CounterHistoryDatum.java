package com.soltedex.connect.common.db;

import java.util.Date;

/**
 * A value object class representing data for a single time interval.
 * Typical usage would be for constructing graphs of historical
 * counters data. Such methods should return a Vector of CounterHistoryDatum's.
 * Note that intervals may not be uniform, depending on the method
 * used to call the original historical counter data, so clients need
 * to examine the Date component for each element in the result Vector.
 *
 */
public class CounterHistoryDatum {
	private Date date;
	private double value;
	private long spliceValue;
	private String nodeName;
	
	/**
	 * spliceValue and nodeName are filled in only by node-spliced queries; other callers use the
	 * two-argument form.
	 */
	public CounterHistoryDatum(Date date, double value, long spliceValue, String nodeName) {
		this.date = date;
		this.value = value;
		this.spliceValue = spliceValue;
		this.nodeName = nodeName;
	}
	
	public CounterHistoryDatum(Date date, double value) {
		// Unspliced data gets splice value 0 and an empty node name, never null.
		this(date, value, 0, "");
	}
	
	public Date getDate() {
		return date;
	}
	
	public double getValue() {
		return value;
	}
    
    public long getSpliceValue() {
        return spliceValue;
    }
    
    public String getNodeName() {
        return nodeName;
    }
}
