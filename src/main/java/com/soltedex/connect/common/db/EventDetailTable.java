/*
 * Queries EVENT_DETAIL, the parameter definitions attached to each event, through one shared
 * instance. Rows can be found by event ID and name, listed per event in name order, or filtered to
 * those flagged for forwarding. getCountForwardEvents counts the forwarded rows and
 * getForwardEventsRow returns them. createRow(EventRow) produces a new row that already carries
 * the event's ID.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * This class provides access to table EVENT_DETAIL.
 */
public class EventDetailTable extends MasterDataTable {
//==============================================================================================================================
// Class Data
//==============================================================================================================================

   private static EventDetailTable table = new EventDetailTable();

//==============================================================================================================================
// Class Methods
//==============================================================================================================================

   public static EventDetailTable getInstance() {
      return table;
   }

//******************************************************************************************************************************
//******************************************************************************************************************************

//==============================================================================================================================
// Object Methods
//==============================================================================================================================

//==============================================================================================================================

    private EventDetailTable() {
      super("EVENT_DETAIL");
   }

//==============================================================================================================================

   public EventDetailRow getRowByEventIdAndName(long evntId, String name) {
      DataSelect ds = new DataSelect("EVENT_ID = ? and NAME = ? ");

      // Parameters are placed by position: index 0 binds EVENT_ID and index 1 binds NAME, in the
      // order the placeholders appear in the where clause.
      ds.setParamAt(0, evntId);
      ds.setParamAt(1, name);

      return (EventDetailRow)getRow(ds);
   }

   /**
    * Same lookup as the two-argument form, but the select is attached to the caller's
    * TransactionManager, so the read goes through that transaction.
    */
   public EventDetailRow getRowByEventIdAndName(long evntId, String name, TransactionManager tm) {
         DataSelect ds = new DataSelect("EVENT_ID = ? and NAME = ? ");

         ds.setParamAt(0, evntId);
         ds.setParamAt(1, name);
         ds.setTransactionManager(tm);

         return (EventDetailRow)getRow(ds);
     }


//==============================================================================================================================

   public VArray getRows(EventRow event) {
      DataSelect ds = new DataSelect("EVENT_ID = ?");

      ds.addParam(event.getID());
      ds.setOrder("NAME");

      return getRows(ds);
   }

//==============================================================================================================================

   public VArray getRows(long eventID) {
      // An eventID of 0 means no filter: every row in the table is returned, in whatever order the
      // inherited getRows gives. Any other ID returns only that event's rows, sorted by NAME.
      if (eventID == 0)
         return getRows();
      else {
         DataSelect ds = new DataSelect("EVENT_ID = ?");

         ds.addParam(eventID);
         ds.setOrder("NAME");

         return getRows(ds);
      }
   }

//==============================================================================================================================

   public EventDetailRow createRow(EventRow event) {
      // Only event_id is filled in here; the name, data type and forward flag are left for the
      // caller to set.
      EventDetailRow newRow = (EventDetailRow)createRow();
      newRow.setEventID(event.getID());

      return newRow;
   }

//==============================================================================================================================
   public long getCountForwardEvents(EventRow event) {
      // Counts the event's detail rows whose FORWARD_IND equals Y. getForwardEventsRow below uses
      // the same filter but returns the rows themselves, with no sort order set.
      String where = "EVENT_ID = ?  and FORWARD_IND = ?";
      DataSelect ds = new DataSelect(where);
      ds.addParam(event.getID());
      ds.addParam("Y");
      return getCount(ds);
   }
//==============================================================================================================================
   public VArray getForwardEventsRow(EventRow event) {
   String where = "EVENT_ID = ?  and FORWARD_IND = ?";
   DataSelect ds = new DataSelect(where);
   ds.addParam(event.getID());
   ds.addParam("Y");
   return getRows(ds);
}

}              // EventDetailTable
