/*
 * Binds a PHRow to the table name held by PHCustPreferencesTable before initPHRow runs, and
 * exposes key slot ID1 as the preference ID.
 */
package com.soltedex.connect.common.db;

/***
 * PH class for table CUST_PREFERENCES
 */
public final class PHCustPreferencesRow extends PHRow
{
    protected void setRowDefaults()
    {
        setTableName(PHCustPreferencesTable.tableName);
        initPHRow();
    }
    
    public long getPreferenceID() { return getID1(); }
    
    public void setPreferenceID(long id) { setID1(id); }
}
