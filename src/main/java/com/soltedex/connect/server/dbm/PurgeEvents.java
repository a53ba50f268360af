/*
 * Purges queued events that have finished. On a new day, process loads the list of events that
 * EventTable reports as expired for the RetainEvents retention date; each process call then works
 * through that list one event at a time. For each event, purgeEvents checks PurgeManager.canPurge,
 * gets or creates a purge-history row keyed by event ID and todayDate, and calls handle only when
 * that row is NEW. handle selects the event's EVENT_QUEUE rows up to the cutoff and deletes them
 * with their detail, XML and attachment rows. Because the list is kept between calls, a run
 * stopped by canPurge starts again at the same event.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.PHEventsRow;
import com.soltedex.connect.common.db.PHEventsTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainEvents;

import java.util.Date;

/**
 <doc>
  <des>This class handles purging of queued events from the EVENT_QUEUE tables.</des>
 </doc>
*/

public class PurgeEvents extends PurgeModule {

  private long today = 0;
  private Date todayDate = null;
  /**
   * Events still waiting to be purged; the list lasts across process calls and is refilled only on
   * a new day.
   */
  private VArray erv = null;

  public PurgeEvents() { }
  public int start() {

    VArray vphe = PHEventsTable.getInstance().getInProcessRows();
    for ( int i = 0; i < vphe.size(); i++ ) {
      PHEventsRow phe = (PHEventsRow)vphe.elementAt(i);
      phe.setStatus(PHRow.NEW);
      phe.update();
    }
    return vphe.size();
  }

  public long process(PurgeScheduleRow psr) {
    if ( PurgeManager.newDay(today) ) {
      setDates();
      erv = EventTable.getInstance().getExpiredRows(getRetentionDate());
      Debug.DBMV.println("Purgeable Events="+erv.size());
    }

    /**
    <doc>
    <notes>Events are handled one at a time from the list of
    expired events.</notes>
     </doc>
    */

    int ops = 0;
    long rowcount = 0;

    // A result of -1 stops at once and returns 0, leaving the current event at the head of the
    // list for the next call; 0 means the history row was not NEW and drops the event uncounted; 1
    // adds the rows purged to the total.
    while ( !erv.isEmpty() ) {
      EventRow er = (EventRow)erv.firstElement();

      switch ( purgeEvents(er) ) {
        case -1 : return 0; // exit gracefully
        case  0 : erv.removeFirstElement(); break;
        default : ops++; rowcount += this.rows;
                  erv.removeFirstElement(); break;
      }
    }
    return rowcount;
  }

  private int purgeEvents(EventRow er) {

    if ( !PurgeManager.canPurge() ) { return -1; }

    // Keying by event ID and todayDate means each event is purged only while its row for that day
    // is NEW.
    PHEventsRow phe = PHEventsTable.getInstance().getRow(er.getID(),todayDate);
    if (phe == null) {
        phe = PHEventsTable.getInstance().createRow(er.getID(), todayDate);
        phe.update();
    }
    if ( phe.getStatus() != PHRow.NEW ) { return 0; }

    // retain is the milliseconds between the retention date and now, and handle subtracts it from
    // the current time to get the cutoff.
    long retain = CRMTime.getRealElapsed(
                      CRMTime.getCurrentDate(),
                      getRetentionDate());

    handle(phe,er,retain);

    return 1;
  }

  private void handle(
      PHEventsRow phe,
      EventRow er,
      long retentionMillis) {

    reset();

    jobString = "eventID=" + er.getID() + " before "
                + CRMTime.getDateString(
                    new Date(
                      (CRMTime.getCurrentMillis() -
                          retentionMillis)));
    log = phe;
    // Only queue rows with status code 3 or 99 that were inserted at or before the cutoff are
    // selected.
    query = "select EVENT_QUEUE_ID from EVENT_QUEUE where EVENT_ID = ? "+
            " and STATUS_CODE in (3,99) and INSERT_DATETIME <= ?";

    // The cutoff is computed again here from a second clock reading, so it can differ by a few
    // milliseconds from the one shown in jobString.
    long cutofftime = CRMTime.getCurrentMillis() - retentionMillis;
    Date cutoffdate = new Date(cutofftime);
    qArgs = new VArray();
    qArgs.addElement(new Long(er.getID()));
    qArgs.addElement(cutoffdate);

    // The three child-table deletes are listed before the EVENT_QUEUE delete, and all four bind
    // the single EVENT_QUEUE_ID named in dArgs.
    vDML.addElement("delete from EVENT_QUEUE_DETAIL where EVENT_QUEUE_ID = ? ");
    vDML.addElement("delete from EVENT_QUEUE_XML where EVENT_QUEUE_ID = ? ");
    vDML.addElement("delete from EVENT_QUEUE_ATTACHMENT where EVENT_QUEUE_ID = ? ");
    vDML.addElement("delete from EVENT_QUEUE where EVENT_QUEUE_ID = ? ");

    dArgs.addElement(new String("EVENT_QUEUE_ID"));
    performPurge();
  }

  private void setDates() {
    today = CRMTime.getCurrentMillis();
    todayDate = new Date(today);
  }

  private Date getRetentionDate() {
    return PurgeManager.getRetentionDate(
        RetainEvents.getInstance().getInt());
  }

}  // class end
