/*
 * Provides one shared accessor, reached through getInstance because the constructor is private.
 * Each method passes tableName and a single long ID to the matching inherited PHTable call and
 * casts any row it gets back to PHCustAttributesRow. PHCustAttributesRow also reads tableName when
 * it sets its defaults.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/***
 * PH class for table CUST_ATTRIBUTES
 */
public class PHCustAttributesTable extends PHTable
{
   private static PHCustAttributesTable table = new PHCustAttributesTable();

   public static PHCustAttributesTable getInstance()
   {
       return table;
   }
   
   private PHCustAttributesTable()
   {
   }
   
   protected static String tableName = "CUST_ATTRIBUTES";

   public PHCustAttributesRow createRow(long id)
    {
       return (PHCustAttributesRow)createRow(tableName, id);
    }
    
    public PHCustAttributesRow getRow(long id)
    {
        return (PHCustAttributesRow)getRow(tableName, id);
    }
            
    public long getAttributePurgeCount(long id)
    {
        return getPurgeCount(tableName, id);
    }
    
    public VArray getInProcessRows()
    {
        return getInProcessRows(tableName);
    }
}
