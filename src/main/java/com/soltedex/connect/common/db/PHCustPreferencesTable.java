/*
 * Provides one shared accessor, reached through getInstance because the constructor is private.
 * Each method passes tableName and a single preference ID to the matching inherited PHTable call.
 * Any row that comes back is cast to PHCustPreferencesRow, and that row class reads tableName to
 * set its own table name.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/***
 * PH class for table CUST_PREFERENCES
 */
public class PHCustPreferencesTable extends PHTable
{
   private static PHCustPreferencesTable table = new PHCustPreferencesTable();

   public static PHCustPreferencesTable getInstance()
   {
       return table;
   }
   
   private PHCustPreferencesTable()
   {
   }
   
   protected static String tableName = "CUST_PREFERENCES";

   public PHCustPreferencesRow createRow(long id)
    {
       return (PHCustPreferencesRow)createRow(tableName, id);
    }
    
    public PHCustPreferencesRow getRow(long id)
    {
        return (PHCustPreferencesRow)getRow(tableName, id);
    }
            
    public long getPreferencePurgeCount(long id)
    {
        return getPurgeCount(tableName, id);
    }
    
    public VArray getInProcessRows()
    {
        return getInProcessRows(tableName);
    }
}
