package com.soltedex.connect.common.db;

import java.util.HashMap;
import java.util.Map;

/**
 * One handler per attribute ID, created lazily and kept for the life of the class loader; each
 * wraps the attribute's external table.
 */
public class ColumnPerCustAttributesTable extends BaseCustAttributesTable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Keyed by attribute ID, not table name, so two attributes on the same external table get two
	 * separate handlers.
	 */
	private static Map<Long, ColumnPerCustAttributesTable> tables;
	
	static {
		tables = new HashMap<Long, ColumnPerCustAttributesTable>();
	}
	
	/**
	 * This method has a parameter attribute which represents the 
	 * attribute for which column per attribute handler is requested
	 * 
	 * It is ensured that as long one or more attributes are mapped to same
	 * ColumnPerCustAttributeTable then the same handler instance is returned
	 * for them.
	 * This is ensured by maintaining a static Map data structure
	 * @param attribute
	 */
	public synchronized static ColumnPerCustAttributesTable getInstance(AttributeRow attribute) {
		// Synchronized on the class, so check-then-put cannot create two handlers for one
		// attribute ID.
		if(!tables.containsKey(attribute.getID())) {
			tables.put(attribute.getID(), new ColumnPerCustAttributesTable( attribute.getExtTable()));
		}
		return tables.get(attribute.getID());
	}
	
	private ColumnPerCustAttributesTable(String tableName) {
		super(tableName);
	}
	
	@Override
	public ColumnPerCustAttributesRow getRow( CustomerRow customer, AttributeRow attribute) {
		// The join column name is put into the SQL text as it stands; only the customer's value is
		// bound as a parameter.
		String where = attribute.getExtTableJoinField() + " = ? ";
		DataSelect ds = new DataSelect(where);
		Object joinValue = customer.getJoinColumnValue(attribute.getExtCustJoinField());
		
		// A customer with no value in the join column cannot match a row, so no query is run.
		if(joinValue == null) return null;
		ds.addParam(customer.getJoinColumnValue(attribute.getExtCustJoinField()));
		// The row is tagged with the attribute so callers know which column of the wide row they
		// asked for.
		ColumnPerCustAttributesRow row = (ColumnPerCustAttributesRow)getRow(ds);
		if(row != null) {
			row.setAttribute(attribute);
		}
		return row;
	}
	
	@Override
	public ColumnPerCustAttributesRow getRow(TransactionManager tm,
			CustomerRow customer, AttributeRow attribute) {
		String where = attribute.getExtTableJoinField() + " = ? ";
		DataSelect ds = new DataSelect(where);
		Object joinValue = customer.getJoinColumnValue(attribute.getExtCustJoinField());
		
		if(joinValue == null) return null;
		// run the select within the given transaction
		ds.setTransactionManager(tm);
		ds.addParam(customer.getJoinColumnValue(attribute.getExtCustJoinField()));
		ColumnPerCustAttributesRow row = (ColumnPerCustAttributesRow)getRow(ds);
		if(row != null) {
			row.setAttribute(attribute);
		}
		return row;
		}

	@Override
	public ColumnPerCustAttributesRow createRow( CustomerRow customer, AttributeRow attribute) {
		ColumnPerCustAttributesRow row = (ColumnPerCustAttributesRow)createRow();
		row.setAttribute(attribute);
		// When the join is on customer_id the customer's own ID is used; any other join field
		// takes its value as a string.
		if(attribute.getExtCustJoinField().equalsIgnoreCase("customer_id")) {
			// the id of customer requesting for a row will be the join column value
			row.setCustomerID(customer.getID());
		} else {
			// Throws NullPointerException if the customer has no value in the join field.
			row.setCustomerID(customer.getJoinColumnValue(attribute.getExtCustJoinField()).toString());
		}
		return row;
	}
	
	@Override
	public ColumnPerCustAttributesRow setAttribute(CustomerRow customer, AttributeRow attribute, String value) {
		// Builds a new row each call and does not read an existing one first; the caller decides
		// whether it is inserted or updated.
		ColumnPerCustAttributesRow row = createRow(customer, attribute);
		row.setValue(value);
		return row;
	}
	
	/**
	 * Gets row in this table for the given customer id and attribute
	 *  
	 * @param custID
	 * @param attribute
	 */
	@Override
	public ColumnPerCustAttributesRow getRow( long custID, AttributeRow attribute) {
		// Binds the customer ID to the table's join column, which gives the right match only when
		// that column holds customer IDs.
		String where = attribute.getExtTableJoinField()+ " = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(custID);
		ColumnPerCustAttributesRow row = (ColumnPerCustAttributesRow)getRow(ds);
		if(row != null) {
			row.setAttribute(attribute);
		}
		return row;
	}
}
