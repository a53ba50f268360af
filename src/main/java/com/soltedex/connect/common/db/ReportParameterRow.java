/*
 * Stores one named report parameter for a report and user pair, holding the value as text in a
 * value column and its Java kind in a value_type column. setValue picks the kind from the runtime
 * class of the value and writes both columns. getValue reads value_type back and parses the text
 * into the matching wrapper type, so a value read back has the same kind it was saved with. Dates
 * are kept as epoch milliseconds and come back as java.sql.Timestamp.
 */
package com.soltedex.connect.common.db;

import java.sql.Timestamp;
import java.util.Date;

/** Table used to retain user defined parameters for reports. **/
public class ReportParameterRow extends DataRow {

    /**
     * The constant names are written as text into value_type and matched by exact name on read, so
     * renaming a constant makes rows saved under the old name unreadable.
     */
    private enum ValueType {NONE, BOOLEAN, INT, LONG, FLOAT, DOUBLE, DATE, STRING}
    
    @Override
    protected void setRowDefaults() {
    }

    public long getReportId() {
        return getLong("report_id");
    }
    public void setReportId(long reportId) {
        setLong("report_id", reportId);
    }
    public long getUserId() {
        return getLong("user_id");
    }
    public void setUserId(long userId) {
        setLong("user_id", userId);
    }
    public String getName() {
        return getString("name");
    }
    public void setName(String name) {
        setString("name", name);
    }
    
    /**
     * Enum.valueOf needs an exact, case-sensitive name: unknown text throws
     * IllegalArgumentException and a null column throws NullPointerException.
     */
    public ValueType getValueType() {
        String vt = getString("value_type");
        return ValueType.valueOf(vt);
    }
    
    /**
     * The raw text is parsed according to the stored type, e.g. type INT with text "42" gives
     * Integer 42, and type BOOLEAN with "TRUE" gives Boolean.TRUE because Boolean.valueOf ignores
     * case.
     */
    public Object getValue() {
    	String raw = getString("value");
    	switch(getValueType()) {
    	case BOOLEAN:
    	    return Boolean.valueOf(raw);
    	case INT:
    	    return Integer.valueOf(raw);
    	case LONG:
    	    return Long.valueOf(raw);
    	case FLOAT:
    	    return Float.valueOf(raw);
    	case DOUBLE:
    	    return Double.valueOf(raw);
    	case DATE:
    		// DATE text holds milliseconds since the epoch, e.g. "1000" becomes a Timestamp one
    		// second after the epoch.
    		return new Timestamp(Long.valueOf(raw));
    	// NONE and STRING both land here: NONE was saved with a null value column, so it comes
    	// back as null.
    	default:
    	    return raw;
    	}
    }
    
    /**
     * value_type is written before value, and both columns are set on every call, so a null value
     * still records type NONE.
     */
    public void setValue(Object value) {
    	ValueType vt = determineValueType(value);
    	setString("value_type", vt.name());
    	String raw = null;
        switch(vt) {
        case DATE:
            // Any Date subclass, such as java.sql.Timestamp, is reduced to its millisecond count
            // here.
            raw = String.valueOf(((Date)value).getTime());
            break;
        default:
            // Only the NONE case can reach this with a null value, and it stores a null column.
            raw = null != value ? String.valueOf(value) : null;
        }
        setString("value", raw);
    }
    
    /**
     * The checks run in order and the first match wins; any class not listed, such as Short or
     * BigDecimal, is typed STRING and is read back as a String, not as its own type.
     */
    private ValueType determineValueType(Object value) {
        if (null == value) {
            return ValueType.NONE;
        }
        Class vc = value.getClass();
        if (Boolean.class.isAssignableFrom(vc) || boolean.class.isAssignableFrom(vc)) {
            return ValueType.BOOLEAN;
        }
        if (Integer.class.isAssignableFrom(vc) || int.class.isAssignableFrom(vc)) {
            return ValueType.INT;
        }
        if (Long.class.isAssignableFrom(vc) || long.class.isAssignableFrom(vc)) {
            return ValueType.LONG;
        }
        if (Float.class.isAssignableFrom(vc) || float.class.isAssignableFrom(vc)) {
            return ValueType.FLOAT;
        }
        if (Double.class.isAssignableFrom(vc) || double.class.isAssignableFrom(vc)) {
            return ValueType.DOUBLE;
        }
        // isAssignableFrom lets java.sql.Timestamp and java.sql.Date count as DATE too.
        if (Date.class.isAssignableFrom(vc)) {
            return ValueType.DATE;
        }
        
        return ValueType.STRING;
    }
}
