/*
 * Reads and creates EVENT_INTERACTION_QUEUE entries through one shared instance. createRow links a
 * new entry to an event queue row and an interaction. getRow finds the entry for a given
 * interaction and event queue ID. getRowsByStatus and its alias getRows(int) filter on status.
 * getNewEvents pulls up to maxRows entries that are still at NEW and whose interaction flags do
 * not carry Y in the seventh position.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * This class provides access to the EVENT_INTERACTION_QUEUE table.
 */
public final class EventInterQueueTable extends NormalDataTable {
//==============================================================================================================================
// Class Data
//==============================================================================================================================

   private static EventInterQueueTable table = new EventInterQueueTable();

//==============================================================================================================================
// Class Methods
//==============================================================================================================================

   public static EventInterQueueTable getInstance() {
      return table;
   }

//******************************************************************************************************************************
//******************************************************************************************************************************

//==============================================================================================================================
// Object Methods
//==============================================================================================================================

   private EventInterQueueTable() {
      super("EVENT_INTERACTION_QUEUE");
   }

//==============================================================================================================================

   public EventInterQueueRow createRow(EventQueueRow eventQRow, InteractionRow interRow) {
      // Both foreign keys are copied from the IDs of the rows passed in, so those rows need their
      // IDs assigned before this call.
      EventInterQueueRow row = (EventInterQueueRow)createRow();
      row.setEventQueueID(eventQRow.getID());
      row.setInteractionID(interRow.getID());

      return row;
   }

//==============================================================================================================================

   public EventInterQueueRow getRow(InstanceQueueRow iqr, long eventQueueID) {
       // Only the interaction ID is taken from the InstanceQueueRow; the event queue ID is passed
       // in separately.
       String where = "INTERACTION_ID = ?  and EVENT_QUEUE_ID = ?";
       DataSelect ds = new DataSelect(where);
       ds.addParam(iqr.getInteractionID());
       ds.addParam(eventQueueID);
       return (EventInterQueueRow)getRow(ds);
   }
    
   public VArray getRowsByStatus(int status) {
      DataSelect ds = new DataSelect("STATUS_CODE = ?");
      ds.addParam(status);

      return getRows(ds);
   }

   /**
    * Same result as getRowsByStatus; it exists only as another name for that method.
    */
   public VArray getRows(int status) {
	   return getRowsByStatus(status);
   }

    // fetches the new events from EIQ whose interaction FLAGS
    // do not have the seventh character set to Y
    public VArray getNewEvents(int maxRows){
          // The status value is written straight into the SQL because it is an int constant. In
          // the subquery, the NVL form from Database.getSQLFunction treats a null FLAGS as 'N', so
          // interactions with no flags still pass. The pattern has six underscores, each matching
          // any one character, followed by Y. Example: FLAGS 'NNNNNNY' is excluded, while
          // 'NNNNNNN' or null is kept.
          String where = "STATUS_CODE = " + EventInterQueueRow.NEW;
          where += " and exists (select 'x' from INTERACTION_MASTER where INTERACTION_ID = CM.INTERACTION_ID and " +
                    Database.getSQLFunction().getNVL("FLAGS", "'N'") + " not like ";
		  where += "'______Y%'";
		  where += ")";
          DataSelect ds = new DataSelect(where);
          ds.setMaxRows(maxRows);
          // CM names the outer queue table, so CM.INTERACTION_ID in the correlated subquery refers
          // to the queue row being tested. Renaming the alias without changing the where text
          // breaks the query.
          ds.setAlias("CM");
          return getRows(ds);
    }
}              // EventInterQueueTable
