/*
 * Provides one shared accessor, reached through getInstance because the constructor is private.
 * Each method passes tableName and a single interest ID to the matching inherited PHTable call.
 * Any row that comes back is cast to PHCustInterestStatsRow, and that row class reads tableName to
 * set its own table name.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/***
 * PH class for table CUST_INTEREST_STATS
 */
public class PHCustInterestStatsTable extends PHTable
{
   private static PHCustInterestStatsTable table = new PHCustInterestStatsTable();

   public static PHCustInterestStatsTable getInstance()
   {
       return table;
   }
   
   private PHCustInterestStatsTable()
   {
   }
   
   protected static String tableName = "CUST_INTEREST_STATS";

   public PHCustInterestStatsRow createRow(long id)
    {
       return (PHCustInterestStatsRow)createRow(tableName, id);
    }
    
    public PHCustInterestStatsRow getRow(long id)
    {
        return (PHCustInterestStatsRow)getRow(tableName, id);
    }
            
    public long getInterestPurgeCount(long id)
    {
        return getPurgeCount(tableName, id);
    }
    
    public VArray getInProcessRows()
    {
        return getInProcessRows(tableName);
    }
}
