/*
 * Provides one shared accessor, reached through getInstance because the constructor is private,
 * whose rows are keyed by a campaign ID and an instance ID. The two-key methods pass tableName and
 * both IDs to the inherited PHTable calls and cast the result to PHCustomerQueueRow.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/***
 * PH class for table CUSTOMER_QUEUE
 */
public class PHCustomerQueueTable extends PHTable
{
   private static PHCustomerQueueTable table = new PHCustomerQueueTable();

   public static PHCustomerQueueTable getInstance()
   {
       return table;
   }
   
   private PHCustomerQueueTable()
   {
   }
   
   protected static String tableName = "CUSTOMER_QUEUE";

   public PHCustomerQueueRow createRow(long campaignID, long instanceID)
    {
       return (PHCustomerQueueRow)createRow(tableName, campaignID, instanceID);
    }
    
    /**
     * Fills in an instance ID of 0, so createRow(7) makes the same call as createRow(7, 0);
     * getRow(campaignID) below does the same.
     */
    public PHCustomerQueueRow createRow(long campaignID)
    {
       return createRow(campaignID, 0);
    }
    
    public PHCustomerQueueRow getRow(long campaignID, long instanceID)
    {
        return (PHCustomerQueueRow)getRow(tableName, campaignID, instanceID);
    }
    
    public PHCustomerQueueRow getRow(long campaignID)
    {
        return getRow(campaignID, 0);
    }
            
    /**
     * Passes only the campaign ID, so the instance ID plays no part in this count.
     */
    public long getCampaignPurgeCount(long campaignID)
    {
        return getPurgeCount(tableName, campaignID);
    }
    
    public VArray getInProcessRows()
    {
        return getInProcessRows(tableName);
    }
}
