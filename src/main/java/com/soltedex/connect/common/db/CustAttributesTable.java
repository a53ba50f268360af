/*
 * Singleton access to CUST_ATTRIBUTES rows keyed by customer id and attribute id. The three getRow
 * forms run the same two-id query: one takes rows, one runs inside a caller's transaction manager,
 * and one takes a bare customer id. createRow and setAttribute return a new row with the keys, and
 * for setAttribute the value, already filled in.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

@Deprecated
public class CustAttributesTable extends NormalDataTable {
    private static CustAttributesTable table = new CustAttributesTable(); 
    
    /**
     * We're a singleton class.
     */
    public static CustAttributesTable getInstance() {
        return table;
    }
    
    private CustAttributesTable() {
        super("CUST_ATTRIBUTES");
    }
    
    public CustAttributesRow getRow(CustomerRow custRow, AttributeRow attribRow) {
        String where = "CUSTOMER_ID = ? and ATTRIBUTE_ID = ?";        
        DataSelect ds = new DataSelect(where);
        ds.addParam(custRow.getID());
        ds.addParam(attribRow.getID()); 
        return (CustAttributesRow) getRow(ds);  
    }
    
    /**
     * Runs the same query as the two-argument form, but through the caller's transaction manager.
     */
    public CustAttributesRow getRow(
            TransactionManager tm, CustomerRow custRow, AttributeRow attribRow) {
        String where = "CUSTOMER_ID = ? and ATTRIBUTE_ID = ?";        
        DataSelect ds = new DataSelect(where);
        ds.setTransactionManager(tm);
        ds.addParam(custRow.getID());
        ds.addParam(attribRow.getID()); 
        return (CustAttributesRow) getRow(ds);  
    }
    
    /**
     * Runs the same query, taking the customer id directly instead of a CustomerRow.
     */
    public CustAttributesRow getRow(long custID, AttributeRow attribRow) {
        String where = "CUSTOMER_ID = ? and ATTRIBUTE_ID = ?";        
        DataSelect ds = new DataSelect(where);
        ds.addParam(custID);
        ds.addParam(attribRow.getID()); 
        return (CustAttributesRow) getRow(ds); 
    }
    
    public CustAttributesRow createRow(CustomerRow custRow,
            AttributeRow attribRow) {
        // The inherited createRow result is cast to this table's row type before the two ids are
        // set.
        CustAttributesRow row = (CustAttributesRow) createRow();
        row.setCustomerID(custRow.getID());
        row.setAttributeID(attribRow.getID());
        return row;
    }
    
    /**
     * Builds a new row on every call. It does not look up or change an existing row for the same
     * customer and attribute.
     */
    public CustAttributesRow setAttribute(
            CustomerRow custRow, AttributeRow attribRow, String value) {
        CustAttributesRow row = createRow(custRow, attribRow);
        row.setValue(value);
        return row;
    }
    
    /**
     * Returns every attribute row for one customer.
     */
    public VArray getRows(CustomerRow custRow) {
        DataSelect ds = new DataSelect("CUSTOMER_ID = ?");
        ds.addParam(custRow.getID());
        return getRows(ds);
    }   
    
}
