package com.soltedex.connect.common.bl.customer;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeValueRow;
import com.soltedex.connect.common.db.AttributeValueTable;
import com.soltedex.connect.common.db.BaseCustAttributesRow;
import com.soltedex.connect.common.db.BaseCustAttributesTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Date;
import java.util.List;

/**
 * <P>
 * CustAttribute represents customer attribute for a CustAttributeList.
 * </p>
 * <p>
 * Customer attributes may be either editable or non-editable.  Non-editable
 * attributes are attributes that are derived or value-assigned and cannot be
 * modified by a customer representative. 
 */
public class CustAttribute extends BusinessObject {

    private AttributeRow attributeRow = null;
    protected VArray boundedValues = null;
    
    
    public CustAttribute(Customer customer)
    {   
        super(customer);
    }

    public CustAttribute(AttributeRow attributeRow, Customer customer)
    {   
        this(customer);
        this.attributeRow = attributeRow;
        // The row may be null when the customer has no stored value yet; getRowForSet creates it
        // on first write.
        BaseCustAttributesRow custAttributesRow = BaseCustAttributesTable.getInstance(attributeRow).getRow(getOriginCustomerRow(), attributeRow);
        setDataRow(custAttributesRow);

    }

    protected CustomerRow getOriginCustomerRow() {
        return ((Customer)getParentObject()).getCustomerRow();
    }

    private BaseCustAttributesRow getCustAttributesRow() {
        return (BaseCustAttributesRow) getDataRow();
    }

    /**
     * This is created lazily so that reading an unset attribute never inserts a row.
     */
    private BaseCustAttributesRow getRowForSet() {
        BaseCustAttributesRow row = getCustAttributesRow();
        if (row == null) {
            row = BaseCustAttributesTable.getInstance(attributeRow).createRow(getOriginCustomerRow(), attributeRow);
            setDataRow(row);
        }
        return row;
    }
    
    public long getAttributeID() {
        return attributeRow.getID();
    }

    public String getName() {
        return attributeRow.getName();
    }

    public int getDataType() {
        return attributeRow.getDataType();
    }

    public String getDataTypeName() {
        return attributeRow.getDataTypeName();
    }

    /**
     * Returns the date values of this attribute.
     */
    public VArray getDateValues() {
        VArray vals = new VArray();
        if (getDateValue() != null) {
            vals.addElement(getDateValue());
        }
        return vals;
    }

    /**
     * Returns the date value of this attribute.
     */
    public Date getDateValue() {
        long val=0;
        BaseCustAttributesRow row = getCustAttributesRow();
        if (row != null) {
        	try {
               // Dates are stored as epoch milliseconds in text; an unparsable value gives the
               // epoch (zero), while a missing row gives null.
               val = Long.parseLong(row.getValue());
        	} catch (NumberFormatException nfe) { /* An unparsable value falls back to the epoch */ }
	        return new Date(val);
        }
        return null;
    }

    /**
     * Returns the values of this attribute.
     */
    public VArray getValues() {
    	VArray vals = new VArray();
    	vals.addElement(getValue());
        return vals;
    }

    /**
     * Returns the value of this attribute.
     */
   public String getValue() {
   	String val = null;
	BaseCustAttributesRow row = getCustAttributesRow();
	if (row != null) {
	  	val = row.getValue();
	}
        return val;
    }
    
    /**
     * Indicates if the value is in the bounded value list
     * @param val The value to be tested
     * @return <code>true</code> if the value is in the bounded list or the attribute is not bounded
     * @throws AttributeNotValidException if the value is not in the bounded list
     */ 
    protected boolean isValid(String val) throws AttributeNotValidException {
        String aString = "";
        
        if (attributeRow.isBounded()) {
            // This reads the cached list, loading it on first use.
            VArray boundedValues = getBoundedValues();
            AttributeValueRow row = null;
            for (int i=0; i<boundedValues.size(); i++) {
                aString = (String) boundedValues.elementAt(i); 
                // The match is exact and case sensitive. A null value throws NullPointerException
                // here.
                if(val.equals(aString)) {
                    return true;
                }
            }
            // Reaching this point means the value matched none of the bounded values.
            throw new AttributeNotValidException(
                I18n.get("customer.attribute.error.value.not.boundedvaluelist", 
                         Localizer.getBrowserLocale())
            );
        }
        else {
            return true;
        }
    }
    
    /**
     * A customer attribute is a single value. Calling a setValues method is equivalent to calling setValue
     * by only taking the first value of that vector in consideration 
     * @param vals
     */
    public void setValues(VArray vals) throws AttributeNotValidException {
        if(vals == null || vals.size() == 0) {
            // The cast chooses the String overload; a null argument alone would match both
            // setValue methods.
            setValue((String)null); //ambiguous method overloading
            return;
        }
        // Extra values are asserted against and otherwise ignored; only the first is stored.
        Debug.kcassert(vals.size()<=1, "Attribute can have only one value");
        setValue((String)vals.elementAt(0));
    }

    /**
     * @param vals
     * @throws ClassCastException
     * @throws AttributeNotValidException
     */
    public void setValues(List<Object> vals) throws AttributeNotValidException {
        if(vals == null || vals.size() == 0) {
            setValue((String)null); //ambiguous method overloading
            return;
        }
        Debug.kcassert(vals.size()<=1, "Attribute can have only one value");
        setValue((String)vals.get(0));
    }

    
    /**
     * Sets the value of this attribute.
     * @param val
     */
    public void setValue(String val) throws AttributeNotValidException {
        // A null string clears the stored value; an empty string is rejected.
        if (val == null) {
            BaseCustAttributesRow row = getCustAttributesRow();
            if (row != null) {
                row.setValue((String) null);
            }
            return;
        }
        if (val.compareTo("") == 0) throw new AttributeNotValidException(
            I18n.get("customer.attribute.error.value.empty", 
                     Localizer.getBrowserLocale())
        );
        // Type 93 is the timestamp type (see isTypeTimestamp); date attributes must go through
        // setValue(Date).
        Debug.kcassert(getDataType() != 93,
                       "Can't set a non date value into a date attribute.");
        // This throws when a bounded attribute gets a value outside its list; the return value is
        // not used.
        isValid(val);
        getRowForSet().setValue(val);
    }
 
    
    /** A customer attribute is a single value. Calling a setValues method is equivalent to calling setValue
     *  by only taking the first value of that vector in consideration
     * @param vals
     * @throws AttributeNotValidException
     */
    public void setDateValues(VArray vals) throws AttributeNotValidException {
        if(vals == null || vals.size() == 0) {
            setValue((Date) null); // ambiguous method overloading
            return;
        }
        Debug.kcassert(vals.size() <= 1, "Attribute can have only one value");
        setValue((Date)vals.elementAt(0));
    }

    /**
     * @param vals
     * @throws ClassCastException
     * @throws AttributeNotValidException
     */
    public void setDateValues(List<Object> vals) throws AttributeNotValidException {
        if(vals == null || vals.size() == 0) {
            setValue((Date) null); // ambiguous method overloading
            return;
        }
        Debug.kcassert(vals.size() <= 1, "Attribute can have only one value");
        setValue((Date) vals.get(0));
    }
    
    /**
     * Sets the value of this attribute.
     * @param val
     */
    public void setValue(Date val) {
        // The type is asserted only for null; a non-null Date is passed to the row unchecked.
        if (val == null) {
          Debug.kcassert(isTypeTimestamp(), "Can't set date into a non date attribute..");
        }
        getRowForSet().setValue(val);
    }
    
    /**
     * Indicates if this attribute is taking bounded values.
     */
    public boolean isBounded() {
        return attributeRow.isBounded();
    }
    
    /**
     * Loads the bounded values into the cache.
     */
    protected void loadBoundedValues() {
        boundedValues = new VArray();
        VArray values = AttributeValueTable.getInstance().getRows(attributeRow);
        AttributeValueRow row = null;
        for(int i=0; i<values.size(); i++) {
            row = (AttributeValueRow) values.elementAt(i);
            boundedValues.addElement(row.getValue());
        }

    }

    /**
     * Returns the bounded values if any.
     */
    public VArray getBoundedValues() {
        // Unbounded attributes return null, not an empty list; the cache, once loaded, is never
        // refreshed.
        if (isBounded() && boundedValues == null) {
            loadBoundedValues();
        }

        return boundedValues;
    }
    
    /**
     * Indicates if this attribute has any value.
     */
    public boolean hasValue() {
    	return (getValue()!=null);
    }
    
    /**
     * Indicates if this attribute can accept multiple values.
     */
    public boolean isMultiValueAllowed() {
        return false;
    }

    /**
     * Indicates if this attribute has any value equal to a given string.
     * @param val
     */
    public boolean isValueExist(String val) {
    	// This throws NullPointerException for a null argument even when the attribute has no
    	// value.
    	return val.equals(getValue());
    }

    /**
     * @see com.soltedex.connect.common.bl.BusinessObject#isReadOnly()
     */
    public boolean isReadOnly() {
        // A row that does not exist yet is not read only.
        if (getDataRow() == null){
            // An attribute with no stored row can still be written; getRowForSet creates the row.
            return false;
        }
        
        return super.isReadOnly();
    }

    /**
     * <p>Returns the raw value of this attribute.
     *  </p> 
     *  <p>
     *  Timestamps are returned as dates; all other types are returned as strings.
     *  A null row returns null.
     *  </p>
     * @return the raw value of this attribute
     */
    public Object getRawValue() {
        Object result = null;
        
        BaseCustAttributesRow row = getCustAttributesRow();
        if(null != row ){
            String s = row.getValue();
            if(isTypeTimestamp()){
                try {
                    // Unlike getDateValue, a malformed timestamp here is logged and rethrown
                    // instead of becoming the epoch.
                    Long l = Long.parseLong(s);
                    result = new Date(l.longValue());
                }
                catch (NumberFormatException e) {
                    Debug.CE.println(String.format("error while converting '%s' to Long", s));
                    throw new RuntimeException(e);
                }
            }
            else {
                result = s;
            }
        }
        
        return result;
    }
    
    /**
     * @param o
     */
    public void setRawValue(Object o) {
        BaseCustAttributesRow row = getRowForSet();
        // For timestamp attributes a non-Date object causes ClassCastException at the cast.
        if(isTypeTimestamp()) {
            // NOTE: We actually cheat here.
            // We let the table do the ClassCastException checking, but realy
            // the row should be holding the allowed types of an attribute definition
  
            row.setValue((Date)o);
        }
        else {
            // Non-timestamp values are stored through toString, so for example the Integer 42 is
            // stored as "42".
            String value = null != o?o.toString():null;
            row.setValue(value);
        }
    }
    
    public boolean isTypeTimestamp() {
        return getDataType() == 93;
    }
    
    public boolean isTypeNumber() {
        return getDataType() == 3;
    }

    public boolean isTypeChar() {
        return getDataType() == 1;
    }

    public boolean isTypeString() {
        return getDataType() == 12;
    }

    
    public VArray<Object>getRawValues() {
        Object[] values = { getRawValue() };
        // The result always has one element, which is null when no row exists.
        return new VArray(values);  
    }
    
    /** Sets the raw values: only the first object is used.
     *   
     * @param values
     * @throws ClassCastException
     */
    public void setRawValues(VArray<Object>values){
        // Only the first element is used; an empty list clears the value, and a null list throws.
        if (values.size() >= 1){ setRawValue(values.elementAt(0)); }
        else { setRawValue(null); }    
    }
    
    
    public String getExtCustJoinField() {
        return attributeRow.getExtCustJoinField();
    }
}
