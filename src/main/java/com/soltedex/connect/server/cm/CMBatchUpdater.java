/*
 * Writes the outcome of composed messages back to the database through two batched prepared
 * statements. The first marks a customer's CUSTOMER_QUEUE row for an instance as sent, setting
 * status 1, the message type and the sent time. The second inserts the SMPP message ID of a
 * non-email message into SMPP_MSG_ID. The constructor prepares both statements through the given
 * transaction manager and wraps each in a ProfilerBatchUpdate subclass whose setUp binds one
 * entry's fields. Callers pass entries to update or populateSmppMsgIdTable, then call flush, and
 * finally cleanup to close the statements.
 */
package com.soltedex.connect.server.cm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.composer.ComposerSyncLogEntry;
import com.soltedex.connect.server.profiler.ProfilerBatchUpdate;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

class CMBatchUpdater
extends CRMObject
{
	private TransactionManager tm;
	private PreparedStatement pstmtInsert;
	private PreparedStatement pstmtInsert_SMS;
	private CMBatchUpdate batchUpdate;
	private CMBatchUpdate_SMS batchUpdate_SMS;
    /**
     * Only rows with EVENT_QUEUE_ID 0 match, so queue rows tied to an event are not touched. The
     * parameters are message type, sent time, instance ID and customer ID, in that order, as
     * CMBatchUpdate.setUp binds them.
     */
    private static final String sqlUpdate =
        "update CUSTOMER_QUEUE    "+
        "set STATUS_CODE\t= 1   , "+
				"MSG_SENT_TYPE = ?    , "+
				"SENT_DATETIME = ?  "+
        "where "+
			"INSTANCE_ID\t=  ?  and "+
		"EVENT_QUEUE_ID = 0 "+
		"and CUSTOMER_ID = ? ";
		
	/**
	 * The eight placeholders are bound in this column order by CMBatchUpdate_SMS.setUp.
	 */
	private static final String sqlInsert_SMS =  "INSERT INTO SMPP_MSG_ID ("
	+ "CUSTOMER_ID, SMPP_MSGID, INSTANCE_ID, EVENT_QUEUE_ID, SEQUENCE_NUMBER, " +
			"CONTENT_START_POS, CONTENT_LENGTH, SENT_DATETIME) " +
		"VALUES (?,?,?,?,?,?,?,?)";
		
	CMBatchUpdater(TransactionManager tm) {
		this.tm = tm;

		// precompute prepared statement
		try {
		// getInsert also caches the statement in pstmtInsert, which is how cleanup can later close
		// it.
		PreparedStatement pstmt = getInsert();
		batchUpdate = (new CMBatchUpdate(pstmt));
		pstmtInsert_SMS = getInsert_SMS();
		batchUpdate_SMS = (new CMBatchUpdate_SMS(pstmtInsert_SMS));
		} catch (SQLException ex) {
			// The exception goes to Debug.kcassert and is not rethrown, so any batch field
			// assigned after the failing call stays null.
			Debug.kcassert(true,ex);
		}
	}

	/**
	 * Closes both statements without flushing first, so call flush before this if entries are
	 * still queued.
	 */
	void cleanup() {
		Database.close(pstmtInsert);
		Database.close(pstmtInsert_SMS);
	}

	/**
	 * The status batch is flushed before the SMPP batch; an SQLException from the first stops the
	 * second.
	 */
	void flush() throws SQLException {
		batchUpdate.flush();
		batchUpdate_SMS.flush();
	}

	/**
	 * Every entry updates the queue status. Only non-email entries are also offered to the SMPP
	 * batch, which still skips those without a message ID.
	 */
	void update(ComposerSyncLogEntry entry) throws SQLException {
		batchUpdate.update(entry);
		if (!entry.isEmail()) 
			batchUpdate_SMS.update(entry);
	}

	/**
	 * Feeds only the SMPP table and leaves CUSTOMER_QUEUE untouched.
	 */
	void populateSmppMsgIdTable(ComposerSyncLogEntry entry) throws SQLException {
		if (!entry.isEmail()) 
			batchUpdate_SMS.update(entry);  
	}

	/**
	 * Prepares the statement on the first call and returns the cached one after that.
	 */
	private PreparedStatement getInsert() throws SQLException {
		if (pstmtInsert == null) {
			pstmtInsert = tm.prepareStatement(sqlUpdate);
		}
		return pstmtInsert;
	}

	public PreparedStatement getInsert_SMS() throws SQLException {
		 if (pstmtInsert_SMS==null){      
			 pstmtInsert_SMS = tm.prepareStatement(sqlInsert_SMS);      
		 }
		 return pstmtInsert_SMS;
	}

	class CMBatchUpdate extends ProfilerBatchUpdate {
		CMBatchUpdate(PreparedStatement ps) {
			super(ps);
		}
		/**
		 * The calendar is set from the date's epoch milliseconds and read straight back, so the
		 * Timestamp holds the same instant whatever tz is. For example, 1000 ms in gives a
		 * Timestamp of 1000 ms.
		 */
		private Timestamp dateToTimeZone(Date date, TimeZone tz){
		 Timestamp dateValue=null;

		 Calendar newDate = new GregorianCalendar(tz);
		 newDate.setTimeInMillis(date.getTime());
		 dateValue=new Timestamp(newDate.getTimeInMillis());
		 return dateValue;
		}
		protected void setUp(PreparedStatement pstmt, Object obj)
		throws SQLException {
			ComposerSyncLogEntry entry = (ComposerSyncLogEntry) obj;
			// Email entries are bound as TYPE_EMAIL and all others as TYPE_SMS.
			pstmt.setInt(1, entry.isEmail() ? CustomerQueueRow.TYPE_EMAIL : CustomerQueueRow.TYPE_SMS);
			Timestamp value = null;
			if (entry.getSentDate() != null)
				value	= dateToTimeZone(entry.getSentDate(),TimeZone.getDefault());						
			
			// value stays null when the entry has no sent date, so the column is bound to NULL.
			pstmt.setTimestamp(2, value);
			pstmt.setLong(3, entry.getInstanceID());
			pstmt.setLong(4, entry.getCustomerID());
		}
	}

	class CMBatchUpdate_SMS extends ProfilerBatchUpdate {
		/**
		 * This is overwritten on every update call and holds the result for the most recent entry
		 * only.
		 */
		private boolean isValid = false;

		CMBatchUpdate_SMS(PreparedStatement ps) {
			super(ps);
		}
		private Timestamp dateToTimeZone(Date date, TimeZone tz){
		 Timestamp dateValue=null;

		 Calendar newDate = new GregorianCalendar(tz);
		 newDate.setTimeInMillis(date.getTime());
		 dateValue=new Timestamp(newDate.getTimeInMillis());
		 return dateValue;
		}
		protected void setUp (PreparedStatement pstmt, Object obj) throws SQLException {
			ComposerSyncLogEntry entry = (ComposerSyncLogEntry) obj;
			// Clears the previous entry's values before binding the new ones.
			pstmt.clearParameters();
			pstmt.setLong (1, entry.getCustomerID());
			pstmt.setString (2, entry.getSmppMsgID());
			pstmt.setLong (3, entry.getInstanceID());
			pstmt.setLong (4, entry.getEventQueueID());
			pstmt.setInt (5, entry.getSequenceNumber());
			pstmt.setInt (6, entry.getContentStartPos());
			pstmt.setInt (7, entry.getContentLength());
			if (entry.getSentDate()!= null) {
				pstmt.setTimestamp (8, dateToTimeZone(entry.getSentDate(),TimeZone.getDefault()) );
			} else {
				pstmt.setTimestamp (8, null);
			}
		}
		@Override
		public void update(Object obj) throws SQLException{
			ComposerSyncLogEntry entry = (ComposerSyncLogEntry) obj;
			// An ID counts only when it is non-null and non-blank after trimming; "  " trims to
			// length 0 and is rejected.
			isValid = (entry.getSmppMsgID()== null ? false : entry.getSmppMsgID().trim().length()>0);
			if (isValid) {
				super.update(obj);
			} else if (entry.isUsingDefaultSendHandler()) {
				if (Debug.CMV.isEnabled()) {
					StringBuffer sb = new StringBuffer("Warning - unexpected SMPP_MSG_ID update request:");
					sb.append(Util.newLine);
					sb.append("CustomerID="+entry.getCustomerID()).append(Util.newLine);
					sb.append("SmppMsgID="+entry.getSmppMsgID()).append(Util.newLine);
					sb.append("InstanceID="+entry.getInstanceID()).append(Util.newLine);
					sb.append("EventQueueID="+entry.getEventQueueID()).append(Util.newLine);
					sb.append("SequenceNumber="+entry.getSequenceNumber()).append(Util.newLine);
					sb.append("ContentStartPos="+entry.getContentStartPos()).append(Util.newLine);
					sb.append("ContentLength="+entry.getContentLength()).append(Util.newLine);
					Debug.CMV.println(sb.toString());
				}
			} else {
				// Messages sent through a non-default handler are expected to lack an SMPP ID, so
				// they are skipped with only a debug note.
				if (Debug.CMV.isEnabled()) {
					Debug.CMV.println("Message is using SMS object with non default send handler. No need for SMPP_MSG_ID.");
				}
			}
		}
	}
}
