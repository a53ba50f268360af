/*
 * Looks up EVENT_QUEUE_DETAIL rows, the parameter values of queued events, through one shared
 * instance. getRow finds the single value for a queue entry and parameter pair. getRows lists all
 * values of one queue entry, ordered by parameter ID. EventQueueRow.getParameters calls getRows
 * with itself.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * This class provides access to table EVENT_QUEUE_DETAIL, which holds the parameter values of EventQueueRow entries.
 */
public class EventQueueDetailTable extends DataTable {
//==============================================================================================================================
// Class Data
//==============================================================================================================================

   private static EventQueueDetailTable table = new EventQueueDetailTable();

//==============================================================================================================================
// Class Methods
//==============================================================================================================================

   public static EventQueueDetailTable getInstance() {
      return table;
   }

//******************************************************************************************************************************
//******************************************************************************************************************************

//==============================================================================================================================
// Object Methods
//==============================================================================================================================

//==============================================================================================================================

    private EventQueueDetailTable() {
      super("EVENT_QUEUE_DETAIL");
   }

//==============================================================================================================================

   public EventQueueDetailRow getRow(long eventQueueID, long eventParameterID) {
      // The IDs are bound in the order their placeholders appear, queue ID first. Swapping the
      // addParam calls would match the wrong pair or nothing.
      String where         = "EVENT_QUEUE_ID = ? and EVENT_PARAMETER_ID = ?";
      DataSelect ds		= new DataSelect(where);

      ds.addParam(eventQueueID);
      ds.addParam(eventParameterID);

      return (EventQueueDetailRow)getRow(ds);
   }

//==============================================================================================================================

   public VArray getRows(EventQueueRow eventQRow) {
      DataSelect ds = new DataSelect("EVENT_QUEUE_ID = ?");

      ds.addParam(eventQRow.getID());
      // Sorting by EVENT_PARAMETER_ID gives a fixed order per queue entry. For example, values for
      // parameters 7, 3 and 5 come back as 3, 5, 7.
      ds.setOrder("EVENT_PARAMETER_ID");

      return getRows(ds);
   }

}              // EventQueueDetailTable
