/*
 * Computes audience sizes for a conversation, a campaign, a segment or a filter, and stores each
 * result with a status and dates in its audience row. run, on its own thread, counts either one
 * audience or a list, and updateCountRec does the work: a random-segment size, or a count query
 * built by TQParser and run in a fresh transaction. The CALCULATED, CALCULATING, VARIES and ERROR
 * codes record each outcome. The get methods only read stored rows into shared fields, while the
 * update methods recompute them. A TQParser and the latest TQPrepSetup are held until close.
 */
package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.AbortTQException;
import com.soltedex.connect.common.db.AudienceRow;
import com.soltedex.connect.common.db.AudienceTable;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.DBQuery;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventNotExistTQException;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.tq.AllRowsOptimization;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class TQCounter extends CRMObject implements Runnable {

  private TQPrepSetup tqs = null;
  private TQParser    tqp = null;
  private long conversationID = 0, campaignID = 0, custCount = 0;
  private Date custDate = null;
  private int status = 0;
  private String sql;
  private AudienceRow audience = null;
  private VArray audiences = null;
  /**
   * Read once at construction, so later changes to the parameter do not affect this counter.
   */
  private boolean ALL_ROWS = AllRowsOptimization.getInstance().getBoolean();

  public final static int CALCULATED = 0, CALCULATING = 1, UNCALCULATED = 2, VARIES = 3,
      ERROR = 9;

  private UserRow user;

  public TQCounter(long conversationID, long campaignID, UserRow u) {
    this(conversationID, campaignID, -1, u);
  }

  public TQCounter(long conversationID, long campaignID, int msgSendingMode, UserRow u) {
    super();
    this.user = u;
    this.conversationID = conversationID;
    this.campaignID = campaignID;
    tqp = new TQParser(conversationID, campaignID, msgSendingMode);
  }

  public TQCounter(AudienceRow audience, UserRow u) {
    this(audience, -1, u);
  }

  public TQCounter(AudienceRow audience, int msgSendingMode, UserRow u) {
    this(audience.getConversationID(), audience.getCampaignID(), msgSendingMode, u);
    this.audience = audience;
    audiences = null;
  }

  /**
   * Each listed row is replaced in place by getNewAudience, so the list holds rows already marked
   * CALCULATING before run starts.
   */
  public TQCounter(long conversationID, long campaignID, VArray audiences, UserRow u) {
    this(conversationID, campaignID, u);
    this.audiences = audiences;
    audience = null;
    AudienceRow row = null;
    for (int i = 0; i < audiences.size(); i++) {
      row = (AudienceRow) audiences.elementAt(i);
      audiences.setElementAt(getNewAudience(row), i);
    }
  }

  /**
   * The user is set on the runtime before any counting, on the thread that runs this counter.
   */
  public void run() {
    // Need to set user
    CRMRuntime.getInstance().setUser(user);
    if (audiences != null) {
      boolean noErrors = true;
      AudienceRow row = null;
      for (int i = 0; i < audiences.size(); i++) {
        row = (AudienceRow) audiences.elementAt(i);
        // Once one audience fails, the rest are not counted and are saved with ERROR status.
        if (noErrors)
          noErrors = updateCountRec(row);
        else {
          row.setStatus(TQCounter.ERROR);
          row.update();
        }
      }
    }
    else if (audience != null) {
      updateCountRec(audience);
    }
    // let the connection to be closed
    close();
  }

  /**
   * Asserts that the parser was already released by close, then closes anything still open.
   */
  public void finalize() {
    Debug.assertResourceNull(tqp);
    close();
  }

  /**
   * Each resource is nulled after closing, so repeated calls are harmless.
   */
  public void close() {
    if (tqp != null) {
      tqp.close();
      tqp = null;
    }
    if (tqs != null) {
      tqs.close();
      tqs = null;
    }
  }

  /**
   * Copies the stored row's count, date and status into the shared fields. If the row is missing,
   * it only logs, and the fields keep whatever the last lookup left.
   */
  private void getCountRec(long campaignID, long segmentID, long filterID) {
    AudienceRow row = AudienceTable.getInstance().getRow(conversationID, campaignID, segmentID,
                                                         filterID);
    if (row == null) {
      Debug.TQ.println("AudienceRow is null for conversationID, campaignID, segmentID, filterID: "
                       + conversationID + "," + campaignID + "," + segmentID + "," + filterID);
      return;
    }
    custCount = row.getCount();
    custDate = row.getCountDate();
    status = row.getStatus();
  }

  private boolean updateCountRec(long conversationID, long campaignID, long segmentID, long filterID) {
    AudienceRow row = AudienceTable.getInstance().getRowForCalculate(conversationID, campaignID,
                                                                     segmentID, filterID);
    return updateCountRec(row);
  }

  /**
   * Marks the row CALCULATING with a start time, computes the count and stores it. Returns false
   * on SQL, abort or bad-query failures. The row is saved and the transaction committed in every
   * case.
   */
  private boolean updateCountRec(AudienceRow audience) {
    long conversationID = audience.getConversationID(), campaignID = audience.getCampaignID();
    long segmentID = audience.getSegmentID(), filterID = audience.getFilterID();
    boolean retvalue = true;
    long tqCount = -1;
    TransactionManager utm = null;
    Statement qstmt = null;
    ResultSet qrs = null;
    audience.setStatus(TQCounter.CALCULATING);
    audience.setCountStartDate(new Date());

    try {
      utm = Database.getDB().getTransactionManager();
      // The new setup is created before the previous one is closed.
      TQPrepSetup previous = tqs;
      tqs = new TQPrepSetup(conversationID, campaignID);
      if (previous != null) {
        previous.close();
      }
      // Random-segment sizes come from the prepared split by segment order, not from a query.
      if (segmentID > 0 && tqs.useRandomSegments()) {
        int segmentOrder = ((SegmentRow) SegmentTable.getInstance().getRow(segmentID)).getOrder();
        // Segment 2 uses order -2 in place of its stored order.
        if (segmentID == 2) {
          segmentOrder = -2;
        }
        tqCount = tqs.getRandomSegments().getRandomSegmentSize(segmentOrder);
      }
      else {
        // Campaign-level counts are bounded by the conversation count, and the estimate below is
        // scaled against that bound.
        if (campaignID != 0) {
          tqp.setCountUpperBound(tqs.getConversationCount());
        }

        sql = tqp.getSQL(campaignID, segmentID, filterID);
        Debug.TQV.println(sql);
        // On Oracle, this switches the session's optimizer mode before the count query runs.
        if (ALL_ROWS && Database.getType() == Database.ORACLE) {
          String query = "alter session set optimizer_mode = ALL_ROWS";
          DBQuery dbQuery = new DBQuery(query);
          dbQuery.setCacheable(false);
          utm.executeQuery(dbQuery);
          utm.setDirty(true);
          Debug.TQV.println("ALL_ROWS optimization ON for count");
        }
        qstmt = utm.createStatement();

        qrs = qstmt.executeQuery(sql);
        // If the query returns no row, the stored count stays -1.
        if (qrs.next()) {
          if (tqp.estimateCount()) {
            // The estimate is scaled by 1000 over the upper bound and capped at the parent count.
            // For example, a value of 37 with bound 100 gives 370, which is capped to 300 when the
            // parent count is 300.
            tqCount = Math.min(tqs.getParentCount(segmentID),
                               Math.round(qrs.getDouble(1) * 1000 / tqp.getCountUpperBound()));
          }
          else {
            tqCount = qrs.getLong(1);
          }
        }
      }
      audience.setStatus(TQCounter.CALCULATED);
      audience.setCount(tqCount);
      audience.setCountDate(new Date());

      Debug.TQV.println("TQ sql(count)=" + tqCount);
    }
    catch (SQLException ex) {
      if (Database.getErrorType(ex) == ErrorTypes.DB_INVALID_SQL) {
        Errors.println("Could not parse counting query:\n" + sql);
      }
      else {
        Errors.println(ex.getMessage() + "\n" + sql);
      }
      audience.setStatus(TQCounter.ERROR);
      retvalue = false;
    }
    catch (EventNotExistTQException ex) {
      // An event that does not exist marks the count VARIES and still returns true.
      audience.setStatus(TQCounter.VARIES);
    }
    catch (AbortTQException ex) {
      if (segmentID > 0 && tqs.useRandomSegments()) {
        Errors.println("*** Recursive call to TQCounter failed while getting count for random segment audience ***");
      }
      else if (tqp.estimateCount()) {
        Errors
            .println("*** Recursive call to TQCounter failed while getting conversation audience count for estimate ***");
      }
      else {
        Errors.println(ex.getMessage() + "\n" + sql);
      }
      audience.setStatus(TQCounter.ERROR);
      retvalue = false;
    }
    catch (BadTQException ex) {
      Errors.println("BadTQException in TQCounter.java");
      Errors.println(Util.getStackTrace(ex));
      audience.setStatus(TQCounter.ERROR);
      retvalue = false;
    }
    catch (Exception ex) {
      // Other exceptions mark ERROR but leave the return value true, so run keeps counting later
      // audiences.
      audience.setStatus(TQCounter.ERROR);
      ex.printStackTrace();
      Errors.println("Uncaught exception in TQCounter.java");
      Errors.println(Util.getStackTrace(ex));
    }
    finally {
      // The row is saved whatever happened, then the result set, the statement and the transaction
      // are released.
      audience.update(utm);
      utm.commit();
      Database.close(qrs);
      utm.releaseStatement(qstmt);
      utm.close();
    }
    return retvalue;
  }

  /**
   * Conversation-level lookups pass zero for campaign, segment and filter. The campaign, segment
   * and filter variants fix the campaign from the constructor.
   */
  public long getConversationCount() {
    getCountRec(0, 0, 0);
    return custCount;
  }

  public long getCampaignCount() {
    getCountRec(campaignID, 0, 0);
    return custCount;
  }

  public long getSegmentCount(long segmentID) {
    getCountRec(campaignID, segmentID, 0);
    return custCount;
  }

  public long getFilterCount(long segmentID, long filterID) {
    getCountRec(campaignID, segmentID, filterID);
    return custCount;
  }

  public Date getConversationDate() {
    getCountRec(0, 0, 0);
    return custDate;
  }

  public Date getCampaignDate() {
    getCountRec(campaignID, 0, 0);
    return custDate;
  }

  public Date getSegmentDate(long segmentID) {
    getCountRec(campaignID, segmentID, 0);
    return custDate;
  }

  public Date getFilterDate(long segmentID, long filterID) {
    getCountRec(campaignID, segmentID, filterID);
    return custDate;
  }

  public int getConversationStatus() {
    getCountRec(0, 0, 0);
    return status;
  }

  public int getCampaignStatus() {
    getCountRec(campaignID, 0, 0);
    return status;
  }

  public int getSegmentStatus(long segmentID) {
    getCountRec(campaignID, segmentID, 0);
    return status;
  }

  public int getFilterStatus(long segmentID, long filterID) {
    getCountRec(campaignID, segmentID, filterID);
    return status;
  }

  /**
   * Recomputes synchronously on the caller's thread, fetching the row through getRowForCalculate.
   */
  public void updateConversationCount() {
    updateCountRec(conversationID, 0, 0, 0);
  }

  public void updateCampaignCount() {
    updateCountRec(conversationID, campaignID, 0, 0);
  }

  public void updateSegmentCount(long segmentID) {
    updateCountRec(conversationID, campaignID, segmentID, 0);
  }

  public void updateFilterCount(long segmentID, long filterID) {
    updateCountRec(conversationID, campaignID, segmentID, filterID);
  }

  /**
   * A row already marked CALCULATING is deleted and replaced by a newly created row with the same
   * keys. The row returned is saved with CALCULATING status.
   */
  private AudienceRow getNewAudience(AudienceRow audience) {
    if (audience.getStatus() == TQCounter.CALCULATING) {
      AudienceRow row = AudienceTable.getInstance().createRow(audience.getConversationID(),
                                                              audience.getCampaignID(),
                                                              audience.getSegmentID(),
                                                              audience.getFilterID());
      audience.delete();
      audience = row;
    }
    audience.setStatus(TQCounter.CALCULATING);
    audience.update();
    return audience;
  }
}
