/*
 * Binds a PHRow to the table name held by PHCustSubscriptionsTable before initPHRow runs, and
 * exposes key slot ID1 as the conversation ID.
 */
package com.soltedex.connect.common.db;

/***
 * PH class for table CUST_SUBSCRIPTION
 */
public final class PHCustSubscriptionsRow extends PHRow
{
    protected void setRowDefaults()
    {
        setTableName(PHCustSubscriptionsTable.tableName);
        initPHRow();
    }
    
    public long getConversationID() { return getID1(); }
    
    public void setConversationID(long id) { setID1(id); }
}
