/*
 * Finds and creates rows of an attribute's external table, where each customer's attribute value
 * sits in its own row. One table instance is cached per attribute ID and built on the table that
 * attribute names. Every row it returns or creates has an attribute attached, because the row's
 * accessors take their column names from it. Lookups filter on the join column and on the
 * attribute column equal to the attribute's configured value.
 */
package com.soltedex.connect.common.db;

import java.util.HashMap;
import java.util.Map;

public class RowPerCustAttributesTable
	extends BaseCustAttributesTable
{
	private static final long serialVersionUID = 1L;

	private static Map<Long, RowPerCustAttributesTable> tables = new HashMap<Long, RowPerCustAttributesTable>();

	/**
	 * The method is synchronized so two threads can't both create an instance for the same
	 * attribute ID; later calls with that ID return the cached instance.
	 */
	public static synchronized RowPerCustAttributesTable getInstance(AttributeRow attribute) {
		if (!tables.containsKey(attribute.getID())) {
			tables.put(attribute.getID(), new RowPerCustAttributesTable(attribute));
		}
		return tables.get(attribute.getID());
	}
	
	AttributeRow attributeRow;
	
	private RowPerCustAttributesTable(AttributeRow attribute) {
		super(attribute.getExtTable());
		this.attributeRow = attribute;
	}
	
	/** Get row corresponding to the passed in customer and attribute. **/
	public RowPerCustAttributesRow getRow(CustomerRow customer, AttributeRow attribute)
	{
		String where = attribute.getExtTableJoinField() + " = ? and " + attribute.getExtTableAttrField() + " = ?";
		DataSelect ds = new DataSelect(where);
		// The join value comes from the customer column named by the attribute, not always the
		// customer ID.
		ds.addParam(customer.getJoinColumnValue(attribute.getExtCustJoinField()));
		ds.addParam(attribute.getExtTableAttrValue());
		
		RowPerCustAttributesRow row = (RowPerCustAttributesRow) getRow(ds);
		if (row != null) {
			// The attribute is attached only when a row is found; with no match null is returned.
			row.setAttribute(attribute);
		}
		return row;
	}
	
	/*
	 * getRow functions that accept transaction manager as a parameter
	 */
	public RowPerCustAttributesRow getRow(TransactionManager tm, CustomerRow customer, AttributeRow attribute)
	{
		String where = attribute.getExtTableJoinField() + " = ? and " + attribute.getExtTableAttrField() + " = ?";
		DataSelect ds = new DataSelect(where);
		// Passing the caller's transaction manager runs the select inside that caller's
		// transaction.
		ds.setTransactionManager(tm);
		ds.addParam(customer.getJoinColumnValue(attribute.getExtCustJoinField()));
		ds.addParam(attribute.getExtTableAttrValue());
		
		RowPerCustAttributesRow row = (RowPerCustAttributesRow) getRow(ds);
		if (row != null) {
			row.setAttribute(attribute);
		}

		return row;
	}
	
	/*
	 * creates row with defaults
	 */
	public RowPerCustAttributesRow createRow(CustomerRow customer, AttributeRow attribute)
	{
		RowPerCustAttributesRow row = createRow();
		// The attribute must be set first, because setCustomerID, setValue and setAttributeID look
		// up their column names through it.
		row.setAttribute(attribute);
		row.setCustomerID(customer.getID());
		
		row.setValue(attribute.getExtTableAttrValue());
		// parseLong throws NumberFormatException unless the attribute's configured value is a
		// decimal number.
		row.setAttributeID(Long.parseLong(attribute.getExtTableAttrValue()));
		return row;
	}
	
	/*
	 * Set the attribute
	 */
	public RowPerCustAttributesRow setAttribute(CustomerRow customer, AttributeRow attribute, String value)
	{
		// A new row is always created here, with no lookup for an existing one, and its value is
		// then replaced with the given value.
		RowPerCustAttributesRow row = createRow(customer, attribute);
		row.setValue(value);
		return row;
	}

	public RowPerCustAttributesRow getRow(long custID, AttributeRow attribute) {
		String where = attribute.getExtTableJoinField() + " = ? and " + attribute.getExtTableAttrField() + " = ?";
		DataSelect ds = new DataSelect(where);
		// Here the customer ID is bound directly as the join value, without reading a customer
		// column.
		ds.addParam(custID);
		ds.addParam(attribute.getExtTableAttrValue());
		
		RowPerCustAttributesRow row = (RowPerCustAttributesRow) getRow(ds);
		if (row != null) {
			row.setAttribute(attribute);
		}
		return row;
	}
	
	public RowPerCustAttributesRow createRow() {
		// The table's own attribute is attached so a plain createRow gives a usable row;
		// createRow(customer, attribute) then replaces it with the attribute passed in.
		RowPerCustAttributesRow row = (RowPerCustAttributesRow) super.createRow();
		row.setAttribute(attributeRow);
		return row;
	}
}
