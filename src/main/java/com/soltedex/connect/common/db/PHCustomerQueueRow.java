/*
 * Binds a PHRow to the table name held by PHCustomerQueueTable before initPHRow runs, and exposes
 * two key slots: ID1 as the campaign ID and ID2 as the instance ID.
 */
package com.soltedex.connect.common.db;

/***
 * PH class for table CUSTOMER_QUEUE
 */
public final class PHCustomerQueueRow extends PHRow
{
    protected void setRowDefaults()
    {
        setTableName(PHCustomerQueueTable.tableName);
        initPHRow();
    }
    
    public long getCampaignID() { return getID1(); }
    
    public void setCampaignID(long id) { setID1(id); }
    
    public long getInstanceID() { return getID2(); }
    
    public void setInstanceID(long id) { setID2(id); }
}
