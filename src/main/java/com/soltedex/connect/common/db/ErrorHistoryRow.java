/*
 * Holds one error-history record as typed getters and setters, each reading or writing a single
 * column by its lowercase name through the inherited MasterDataRow helpers. setRowDefaults does
 * nothing, so a newly created row gets no values from this class and every column must be set
 * through the setters. The error_datetime column is the one that ErrorHistoryTable filters and
 * sorts on when it returns rows for a time range.
 */
package com.soltedex.connect.common.db;

import java.util.Date;

/**
 * Error History table access.<p>
 */
public final class ErrorHistoryRow extends MasterDataRow {
//==============================================================================================================================
// Class Data
//==============================================================================================================================

//==============================================================================================================================
// Class Methods
//==============================================================================================================================

//******************************************************************************************************************************
//******************************************************************************************************************************

//==============================================================================================================================
// Object Methods
//==============================================================================================================================

//==============================================================================================================================

   protected void setRowDefaults() {
   }

//==============================================================================================================================

   public long getErrorID() { return getLong("error_id"); }
   /**
    * error_id is held as a long, while node_id and vm_id below are ints, so values read from those
    * two columns must fit in int range.
    */
   public void setErrorID(long id) { setLong("error_id", id); }

//==============================================================================================================================

   public String getMessage() { return getString("message"); }
   /**
    * The message, stack trace, node name and component name setters all pass true as setString's
    * third argument, while EventQueueDetailRow.setValue passes false. A new text column added here
    * should keep true so that it matches the existing ones.
    */
   public void setMessage(String message) { setString("message", message, true); }

//==============================================================================================================================

   public String getStackTrace() { return getString("stack_trace"); }
   public void setStackTrace(String trace) { setString("stack_trace", trace, true); }

//==============================================================================================================================

   public String getNodeName() { return getString("node_name"); }
   public void setNodeName(String name) { setString("node_name", name, true); }

   /**
    * component_name sits next to node_name and is set in the same way. Together they record where
    * the error was raised, alongside the numeric node and VM IDs.
    */
   public String getComponentName() { return getString("component_name"); }
    
   public void setComponentName(String name) { setString("component_name", name, true); }


   
//==============================================================================================================================

   public int getNodeID() { return getInt("node_id"); }
   public void setNodeID(int id) { setInt("node_id", id); }

//==============================================================================================================================

   public int getVmID() { return getInt("vm_id"); }
   public void setVmID(int id) { setInt("vm_id", id); }

//==============================================================================================================================

   public Date getErrorDate() { return getDate("error_datetime"); }
   /**
    * ERROR_DATETIME is the column that ErrorHistoryTable compares with its start and end dates. A
    * row stored without this date has a null there, so under SQL comparison rules it never falls
    * inside any of those ranges.
    */
   public void setErrorDate(Date date) { setDate("error_datetime", date); }

}              // ErrorHistoryRow
