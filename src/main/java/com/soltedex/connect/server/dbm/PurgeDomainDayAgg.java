/*
 * Deletes DOMAIN_DAY_AGG rows whose UPDATE_DATETIME is at or before a cutoff taken from the
 * RetainDomainAggStats retention setting, with the work gated to once per day. process checks
 * PurgeManager.canPurge and newDay, setDates records today's date, and purgeAggregates finds or
 * creates a purge-history row keyed by that date and goes on only while that row is NEW. handle
 * then loads the inherited query, argument and statement fields and calls performPurge. start puts
 * every in-process history row back to NEW and returns how many it fetched.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.PHDomainDayAggRow;
import com.soltedex.connect.common.db.PHDomainDayAggTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainDomainAggStats;

import java.util.Date;

/**
 <doc>
  <des>This class handles purging domaindayagg table.</des>
 </doc>
*/

public class PurgeDomainDayAgg extends PurgeModule {

  public PurgeDomainDayAgg() { }

  public int start() {

      VArray vphdda = PHDomainDayAggTable.getInstance().getInProcessRows();
      for ( int i = 0; i < vphdda.size(); i++ ) {
        PHDomainDayAggRow phdda = (PHDomainDayAggRow)vphdda.elementAt(i);
        phdda.setStatus(PHRow.NEW);
        phdda.update();
      }
      return vphdda.size();
  }

  public long process(PurgeScheduleRow psr) {

    // When canPurge refuses, no work is done and 0 is returned; otherwise work happens only when
    // newDay reports a new day for the stored today value, and 0 is returned on other days.
    if ( !PurgeManager.canPurge() ) { return 0; }

    if ( PurgeManager.newDay(today) ) {
      // setDates must run before purgeAggregates, because the history row is looked up by
      // todayDate; it also replaces today, so the next newDay check compares against this run.
      setDates();
      return purgeAggregates();
    }
    else { return 0; }
  }

  /**
   *  Use today to handle each day
   */
  private long today = 0;
  private Date todayDate = null;

  /**
   * Purge the aggregate rows older than the retention period.
   *
   * @return ops
   */
  private long purgeAggregates() {

    PHDomainDayAggRow phdda = PHDomainDayAggTable.getInstance().getRow(todayDate);
    if (phdda == null) {
      phdda = PHDomainDayAggTable.getInstance().createRow(todayDate);
      phdda.update();
    }
    // Any status other than NEW means today's purge was already taken up, so returning 0 keeps the
    // same day from being purged twice.
    if ( phdda.getStatus() != PHRow.NEW ) {
      return 0;
    }

    Debug.DBMVV.println("Send to Misc. purge handler: Purge DomainDayAgg.");

    // retain is the milliseconds elapsed between the retention date and now; handle subtracts it
    // from the current time to rebuild the cutoff, so a retention date 30 days back gives about
    // 2,592,000,000 ms.
    long retain = CRMTime.getRealElapsed(
                      CRMTime.getCurrentDate(),
                      getRetentionDate());

    handle(phdda, retain);

    // rows is the inherited count as left by the purge run inside handle.
    return rows;
  }

  /**
   * Set up for a utility call to performPurge.
   *
   * @param phdda PHDomainDayAggRow
   * @param retentionMillis long
   */
  private void handle(PHDomainDayAggRow phdda, long retentionMillis) {
    // reset everything first
    reset();
    // The cutoff is now minus retentionMillis; it feeds both the job text and the single bind
    // value, and the <= test means rows updated exactly at the cutoff are purged too.
    long cutoffTime = (CRMTime.getCurrentMillis() - retentionMillis);
    Date cutoffDate = new Date(cutoffTime);
    jobString = "domaindayagg before " + CRMTime.getDateString(cutoffDate);
    log = phdda;
    query = "select DOMAIN_ID, CAMPAIGN_ID, MESSAGE_ID, SEGMENT_ID, STAT_DAY from DOMAIN_DAY_AGG where UPDATE_DATETIME <= ?";
    qArgs = new VArray();
    qArgs.addElement(cutoffDate);
    // The five key columns selected by the query are named in dArgs in the same order as the
    // delete's placeholders, so changing one list without the other would bind the wrong values.
    vDML.addElement("delete from DOMAIN_DAY_AGG where DOMAIN_ID = ? and CAMPAIGN_ID = ? and MESSAGE_ID = ? and SEGMENT_ID = ? and STAT_DAY = ?");
    dArgs.addElement(new String("DOMAIN_ID"));
    dArgs.addElement(new String("CAMPAIGN_ID"));
    dArgs.addElement(new String("MESSAGE_ID"));
    dArgs.addElement(new String("SEGMENT_ID"));
    dArgs.addElement(new String("STAT_DAY"));
    performPurge();
  }

  /**
   * 	Calculate the times and save for later on this daily run.
   */
  private void setDates() {
    // today and todayDate come from one clock reading, so the newDay check and the history-row key
    // refer to the same moment.
    today = CRMTime.getCurrentMillis();
    todayDate = new Date(today);
  }

    private Date getRetentionDate() {
        return PurgeManager.getRetentionDate(
                RetainDomainAggStats.getInstance().getInt());
    }

}  // class end
