/*
 * Provides one shared accessor, reached through getInstance because the constructor is private.
 * Each method passes tableName and a single conversation ID to the matching inherited PHTable
 * call. Any row that comes back is cast to PHCustSubscriptionsRow, and that row class reads
 * tableName to set its own table name.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/***
 * PH class for table CUST_SUBSCRIPTION
 */
public class PHCustSubscriptionsTable extends PHTable
{
   private static PHCustSubscriptionsTable table = new PHCustSubscriptionsTable();

   public static PHCustSubscriptionsTable getInstance()
   {
       return table;
   }
   
   private PHCustSubscriptionsTable()
   {
   }
   
   protected static String tableName = "CUST_SUBSCRIPTION";

   public PHCustSubscriptionsRow createRow(long id)
    {
       return (PHCustSubscriptionsRow)createRow(tableName, id);
    }
    
    public PHCustSubscriptionsRow getRow(long id)
    {
        return (PHCustSubscriptionsRow)getRow(tableName, id);
    }
            
    public long getSubscriptionPurgeCount(long id)
    {
        return getPurgeCount(tableName, id);
    }
    
    public VArray getInProcessRows()
    {
        return getInProcessRows(tableName);
    }
}
