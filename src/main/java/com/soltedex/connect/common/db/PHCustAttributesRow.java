/*
 * Binds a PHRow to the table name held by PHCustAttributesTable before initPHRow runs, and exposes
 * key slot ID1 as the attribute ID.
 */
package com.soltedex.connect.common.db;

/***
 * PH class for table CUST_ATTRIBUTES
 */
public final class PHCustAttributesRow extends PHRow
{
    protected void setRowDefaults()
    {
        setTableName(PHCustAttributesTable.tableName);
        initPHRow();
    }
    
    public long getAttributeID() { return getID1(); }
    
    public void setAttributeID(long id) {setID1(id); }
}
