/*
 * Binds a PHRow to the table name held by PHCustInterestStatsTable before initPHRow runs, and
 * exposes key slot ID1 as the interest ID.
 */
package com.soltedex.connect.common.db;

/***
 * PH class for table CUST_INTEREST_STATS
 */
public final class PHCustInterestStatsRow extends PHRow
{
    protected void setRowDefaults()
    {
        setTableName(PHCustInterestStatsTable.tableName);
        initPHRow();
    }
    
    public long getInterestID() { return getID1(); }
    
    public void setInterestID(long id) { setID1(id); }
}
