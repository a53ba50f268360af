package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.PHCustomerQueueRow;
import com.soltedex.connect.common.db.PHCustomerQueueTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainCustomerQueue;

import java.util.Date;
import java.util.Random;

/*
 <doc>
  <des>This class purges the customer_queue table and archives the
  purged rows into the message_history table.</des>
  <notes>1. Instance Purge Notes:
  <br><br>a. Time based candidates are picked up based on the retention
  system variable.
  <br><br>b. SMPP_MSG_ID is part of the purge.
  <br><br>2. Campaign Purge is part of this class. The code flows
  through each campaign.
  </notes>
 </doc>
*/

public class PurgeCustomerQueue extends PurgeModule {

  // Daily Campaigns defined as daily or non expiring campaigns
  private VArray dailyCampaignRows = null;
  /**
   * Position of the next campaign to hand out from dailyCampaignRows; it is reset to 0 only by
   * resetCampaigns, so each daily campaign is visited at most once per day.
   */
  private int iDaily = 0;

  // The following instance is used to lock
  private static final String STRING_LOCK = new String("STRING_LOCK");

  /**
   * Zero until the first resetCampaigns call, so the first process call always counts as a new day
   * and loads the daily campaign list.
   */
  private long today = 0;

  /**
   * When false, process stops after stage 1 and the daily campaigns are never purged.
   */
  public boolean purgeEventCampaigns = true; // inheritance off/on

  public PurgeCustomerQueue() { }  // constructor

  /**
   * Puts every in-process customer queue purge log row back to status 10, the only status handle
   * will pick up, and returns how many were reset.
   */
  public int start() {

      VArray vphcq = PHCustomerQueueTable.getInstance().getInProcessRows();
      for ( int i = 0; i < vphcq.size(); i++ ) {
        PHCustomerQueueRow phcq = (PHCustomerQueueRow)vphcq.elementAt(i);
        phcq.setStatus(PHRow.NEW);
        phcq.update();
      }
      return vphcq.size();
  }

  /**
   <doc>
   <notes>This process method is split into 2 stages
   The first stage purges rows related to expired campaigns
   which have no unexpired instances. The second stage
   only processes daily campaigns.
   <br/>Both stages stop as soon as rows were purged or the
   schedule time window has passed.</notes>
   @param psr PurgeScheduleRow
   <br/>- Calendar Schedule applicable in this case.
   @return long
   </doc>
  */

  public long process(PurgeScheduleRow psr) {

    // The daily list must be loaded before stage 2 reads it; getNextDailyCampaign would fail on a
    // null list otherwise.
    if ( PurgeManager.newDay(today) ) {
      int count = resetCampaigns();
      Debug.DBMV.println("Campaigns with purgeable instances="+count);
    }

    VArray campaignRows =
        CampaignTable.getInstance().getExpiredRows();
    long ops = 0;

    if ( !campaignRows.isEmpty() ) {

      if ( Debug.DBMV.isEnabled() ) {
        Debug.DBMV.println(
            "CustQueuePurge Stage 1: Expired campaigns="+campaignRows.size());
      }

      updateStatus("Campaign Purge");

      for ( int i=0; i < campaignRows.size(); i++ ) {

        CampaignRow cr = (CampaignRow) campaignRows.elementAt(i);

        if ( cr.hasUnExpiredInstances() ) {
          Debug.DBMV.println("Expired Campaign "+Long.toString(cr.getID())+
                             " has un-expired instances");
        }
        else {
          // Expired campaigns are purged with no time-based retention, so every purgeable instance
          // row goes regardless of age.
          ops += purgeInstances(cr,true);

          // Returns after the first campaign that purged anything, so each call does a bounded
          // amount of work and the next call continues.
          if ( ops > 0 ) { return ops; }

          if ( psr != null && !psr.isInTimeWindow(new Date()) ) {
            return ops;
          }
        }
      }
    }
    // Stage 2 runs only when stage 1 purged nothing and the schedule window is still open.
    if ( !purgeEventCampaigns ) { return ops; }

    if ( psr != null && !psr.isInTimeWindow(new Date()) ) {
      return ops;
    }

    /**
    <doc>
    <notes>STAGE 2 PURGE</notes>
    </doc>
    */

    updateStatus("Instance Purge");

    // Walks the daily list one campaign per pass until a campaign yields rows, the list is used up
    // for the day, or the window closes.
    while ( true ) {

      if ( psr != null && !psr.isInTimeWindow(CRMTime.getCurrentDate()) ) {
        return ops;
      }

      CampaignRow cr = getNextDailyCampaign();

      if ( cr == null ) { return ops; }

      if ( Debug.DBMV.isEnabled() ) {
        Debug.DBMV.println(
            "CustQueuePurge Stage 2: Campaign "+Long.toString(cr.getID()));
        }

      ops += purgeInstances(cr,false);

      if ( ops > 0 ) { return ops; }
    }
  }

  /**
   <doc>
   <notes>The method provides for the Interaction ID match
   for the InstanceQueueRow.</notes>
   @return long
   </doc>
  */

  private long purgeInstances(CampaignRow campaignRow,boolean expiredCampaign) {

    VArray vir = InteractionTable.getInstance().getRows(campaignRow);
    VArray viq = new VArray();
    InteractionRow ir = null;

    long ops = 0;

//    we don't do time based retention while processing
//    expired campaigns, only for daily campaigns

    long retain = (expiredCampaign)?
        0:CRMTime.getRealElapsed(CRMTime.getCurrentDate(),
                                 getRetentionDate());

    for ( int i=0; i < vir.size(); i++ ) {

      ir = (InteractionRow) vir.elementAt(i);

      // event interactions (type 3) are only purged
      // for expired campaigns

      if ( ir.getType() != 3 || expiredCampaign ) {

        if(expiredCampaign) {
            viq = InstanceQueueTable.getInstance().
                    getPurgeableRows(ir,true);
        } else {
            viq = InstanceQueueTable.getInstance().
                    getPurgeableRows(ir,false);
        }
        if ( viq.size() == 0 ) { continue; }

        if ( Debug.DBMV.isEnabled() ) {
          Debug.DBMV.println("CustQueuePurge1: interaction "+
                             Long.toString(ir.getID())+
                             " Found "+viq.size()+
                             "purgeable rows");
        }

        for ( int j = 0; j < viq.size(); j++ ) {

          InstanceQueueRow iqr = (InstanceQueueRow)viq.elementAt(j);

          PHCustomerQueueRow phcq =
              PHCustomerQueueTable.getInstance().
              getRow(
                campaignRow.getID(),
                iqr.getID());

          // A purge log row is created on first sight of this campaign and instance pair, so later
          // calls find and reuse it.
          if ( phcq == null ) {
            phcq = PHCustomerQueueTable.getInstance().
                createRow(campaignRow.getID(),iqr.getID());
          }

          if ( Debug.DBMV.isEnabled() ) {
            Debug.DBMV.println("Purge Instance: "+iqr.getBrief()+
                               " retain="+Long.toString(retain));
          }

          handle(phcq,iqr,retain);
          // rows is set by performPurge for the handle call just made; it is read before the next
          // handle resets it.
          ops += this.rows;

          if ( Debug.DBMV.isEnabled() ) {
            Debug.DBMV.println(
              "Purged "+Long.toString(this.rows)+
              " for Instance: "+iqr.getBrief());
          }
        }
      }
    }
    return ops;
  }

  /**
   * Builds the select and DML used by performPurge to archive each customer queue row of one
   * instance into MESSAGE_HISTORY and then delete it.
   */
  private void handle(
      PHCustomerQueueRow phcq,
      InstanceQueueRow ir,
      long retentionMillis) {

    // reset everything first

    reset();

    jobString = ("instanceid=" + ir.getID())
                + (retentionMillis > 0 ?
                   ("; retentionMillis=" + retentionMillis) : "");
    log = phcq;

    qArgs = new VArray();
    qArgs.addElement(new Long(ir.getID()));

    int defaultStatus = 0;
    StringBuffer sb = new StringBuffer();


    // A stored status code of 0 is written to history as 999 for instance statuses 100, 101 and
    // 200, and as 104 for any other status.
    switch ( ir.getStatus() ) {

      case InstanceQueueRow.DISABLED_DURING_PREP :
      case InstanceQueueRow.DISABLED_DURING_EXECUTE :

      case InstanceQueueRow.TERMINATED :

        defaultStatus = CustomerQueueRow.SYSTEM_TERMINATED;
        break;

      default :
        defaultStatus = CustomerQueueRow.DELIVERY_FAILED;
    }

    sb.append(
        "select CAMPAIGN_ID, ");
    sb.append(
        Database.getSQLFunction().decode(
          "STATUS_CODE",
          "0",
          ""+defaultStatus,"STATUS_CODE"));
    sb.append(
        " STATUS_CODE, "+
        "CURRENT_SEND_ATTEMPT SEND_ATTEMPTS, "+
        Database.getSQLFunction().getNVL("NEXT_SEND_DATE", "CREATION_DATE") +
        " SEND_DATETIME, "+
        "INSTANCE_ID, CUSTOMER_ID, EVENT_QUEUE_ID "+
        "from CUSTOMER_QUEUE CQ ");
    sb.append(
        "where INSTANCE_ID = ? "
        );

    // Only rows whose next send date, or creation date when that is null, is older than now minus
    // the retention are selected; e.g. a 30-day retention keeps the last 30 days.
    if ( retentionMillis > 0 ) {
      sb.append(
      "and "+Database.getSQLFunction().getNVL("NEXT_SEND_DATE", "CREATION_DATE")+" < "+
      "?");
      long cutofftime = CRMTime.getCurrentMillis() - retentionMillis;
      Date cutoffdate = new Date(cutofftime);
      qArgs.addElement(cutoffdate);
    }

    String baseQuery = sb.toString();

    // When the profiler is enabled, only rows it has already processed are purged

    if(ProfilerManager.isEnabled()) {

      // Appended after the retention clause so both conditions apply together.
      baseQuery += (" and (SEQUENCE_ID is null "
                    + " or SEQUENCE_ID < (select min(LAST_PROCESS_ID) "
                    + " from PROFILER_PROCESS_LOG "
                    + " where SOURCE_TABLE = 'customer_queue'))");
    }

    lastcall = false;

    vDML.addElement(
              "update MESSAGE_HISTORY "+
              "  set CAMPAIGN_ID = ?, "+
              "      STATUS_CODE = ?, "+
              "      SEND_DATETIME = ?, "+
              "      SEND_ATTEMPTS = ? "+
              "where INSTANCE_ID = ? "+
              "  and CUSTOMER_ID = ? "+
              "  and EVENT_QUEUE_ID = ? "
              );

    // Remembers the slot of the update so swapDMLStatements can replace it with the insert.
    swapDMLKey = vDML.size()-1;
    // insert statement that replaces the update when the statements are swapped
    swapDML =
            "insert into MESSAGE_HISTORY (MESSAGE_HISTORY_ID,"+
            "CAMPAIGN_ID, STATUS_CODE, "+
            "SEND_DATETIME, "+
            "SEND_ATTEMPTS, "+
            "INSTANCE_ID,"+
            "CUSTOMER_ID,"+
            "EVENT_QUEUE_ID "+
            ") ";
            if (Database.getType() == Database.SQL) {
              swapDML +="execute create_message_history_row N'seq_message_history_id',?,?,?,?,?,?,? ";
            }else {
              swapDML +="values ("+Database.getNextIDSql("message_history_id")+",?,?,?,?,?,?,?)";
            }

    // SMPP_MSG_ID rows are deleted before CUSTOMER_QUEUE rows for the same key.
    vDML.addElement("delete from SMPP_MSG_ID "+
              "where INSTANCE_ID = ? "+
              "  and CUSTOMER_ID = ? "+
              "  and EVENT_QUEUE_ID = ? ");

    vDML.addElement( "delete from CUSTOMER_QUEUE "+
              "where INSTANCE_ID = ? "+
              "  and CUSTOMER_ID = ? "+
              "  and EVENT_QUEUE_ID = ? ");

    dArgs.addElement(new String("CAMPAIGN_ID"));
    dArgs.addElement(new String("STATUS_CODE"));
    dArgs.addElement(new String("SEND_DATETIME"));
    dArgs.addElement(new String("SEND_ATTEMPTS"));
    // The first keys entries are the values to write; the remaining three are the row key shared
    // by every statement.
    keys = dArgs.size();
    dArgs.addElement(new String("INSTANCE_ID"));
    dArgs.addElement(new String("CUSTOMER_ID"));
    dArgs.addElement(new String("EVENT_QUEUE_ID"));

    // sync up purging between multi threads

    synchronized ( STRING_LOCK ) {

      // With archiving set, rows that already have a history row are updated first, then the
      // remaining rows are inserted. Without it every row takes the insert path directly.
      query = baseQuery;
      if ( ir.getMessage().isArchiveSet() ) {

        query = baseQuery;
        query += " and exists (select 1 from MESSAGE_HISTORY ";
        query += "   where CUSTOMER_ID = CQ.CUSTOMER_ID ";
        query += "     and INSTANCE_ID = CQ.INSTANCE_ID ";
        query += "     and EVENT_QUEUE_ID = CQ.EVENT_QUEUE_ID)";
        phase = "(update phase)";
        performPurge();

        query = baseQuery;
        query += " and not exists (select 1 from MESSAGE_HISTORY ";
        query += "   where CUSTOMER_ID = CQ.CUSTOMER_ID ";
        query += "     and INSTANCE_ID = CQ.INSTANCE_ID ";
        query += "     and EVENT_QUEUE_ID = CQ.EVENT_QUEUE_ID)";
        phase = "(insert phase)";
      }
      // Runs for both paths; after the swap the first statement inserts instead of updating.
      swapDMLStatements();
      performPurge();
    }
  }

  /**
   <doc>
   <notes>Replaces the update statement with the insert statement.
   Insert happens for records that were not updated.</notes>
   </doc>
  */

  private void swapDMLStatements() {
    vDML.setElementAt(swapDML, swapDMLKey);
    lastcall = true;
  }

  /**
   <doc>
   <notes>Randomize process makes campaigns appear evenly.
   <br/>We will start with a random point
   in the input and in output start inserting from that point
   to the end. Then begin from zero and insert to that point.
   </notes>
   @param input VArray
   @return VArray
   </doc>
  */

  private VArray randomizeOrder(VArray input) {

    VArray output = new VArray();
    Random rnd = new Random();

    // Throws if the input is empty; resetCampaigns calls this only when the list has rows.
    int rotate = rnd.nextInt(input.size());

    // Rotation keeps relative order; e.g. 5 rows and rotate 2 gives rows 2,3,4,0,1.
    for ( int iptr=rotate; iptr < input.size(); iptr++ ) {
      output.addElement(input.elementAt(iptr));
    }

    for ( int iptr=0; iptr < rotate; iptr++ ) {
      output.addElement(input.elementAt(iptr));
    }

    return output;
  }

  private int resetCampaigns() {
    iDaily = 0;
    today = CRMTime.getCurrentMillis();
    dailyCampaignRows =
        CampaignTable.getInstance().getNonExpiringRows();

    if ( dailyCampaignRows.size() > 0 ) {
      dailyCampaignRows = randomizeOrder(dailyCampaignRows);
    }

    return dailyCampaignRows.size();
  }

  private CampaignRow getNextDailyCampaign() {
    // Returns null once every daily campaign has been handed out, which ends stage 2 until the
    // next day.
    if ( iDaily >= dailyCampaignRows.size() ) { return null; }
    CampaignRow cr =
        (CampaignRow)dailyCampaignRows.elementAt(iDaily);
    incrementCampaign();
    return cr;
  }

  private void incrementCampaign() {
    iDaily++;
  }
  private Date getRetentionDate() {
    return PurgeManager.getRetentionDate(
        RetainCustomerQueue.getInstance().getInt());
  }

}  // class end
