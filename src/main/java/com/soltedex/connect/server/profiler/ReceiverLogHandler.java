package com.soltedex.connect.server.profiler;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.db.CustRecentStatsTable;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHistoryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.subscriptions.CustSubscription;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;
import com.soltedex.connect.common.sysparam.profiler.ReplyHistoryDBCheck;
import com.soltedex.connect.server.logger.LogEntry;
import com.soltedex.connect.server.logger.LogEntryException;
import com.soltedex.connect.server.logger.ReplyLogEntry;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

/**
 *  This class handles all the receiver entries. Records reply
 *  history and flags bounced customers for bounce analysis
 *  (if enabled).
 */
public class ReceiverLogHandler extends ProfilerLogHandler {
	
	private DBReplyHistory replyHistory;
	private CustSubscription csubs;
	private TransactionManager tm;
	
	ReceiverLogHandler() {
		// Log type 4 is the type passed to ProfilerLogHandler for receiver entries.
		super(4);
	}
	
	ReceiverLogHandler(int type) {
		super(type);
	}
	
	/**
	 *   Processes a receiver entry. Entries already seen in the current
	 *   block or, if checked, already in the reply history table are discarded.
	 *   @param logEntry the entry to be processed.
	 */
	void processEntry(LogEntry logEntry)
	throws SQLException, LogEntryException, SubscriptionMgrException {
		
		ReplyLogEntry entry = (ReplyLogEntry) logEntry;
		
		// Reply handler 7 activates the waiting subscription before any duplicate check, so it
		// runs even for entries that are later discarded.
		if(entry.getReplyHandlerID() == ReplyHandlerRow.ACTIVE_DBL_PERMISSION_HANDLER_ID)
			csubs.activateWaitingSubscription(entry.getCustomerID(), entry.getConversationID());
		ReplyLogEntryBean rebean =
		new ReplyLogEntryBean(entry.getCustomerID(), entry.getInstanceID(),
		entry.getEventQueueID(), entry.getTimestamp());
		// The entry goes on only if it is new in the current block and, when ReplyHistoryDBCheck
		// is set, also missing from the reply history table; the in-block check runs first so the
		// database lookup is skipped for block duplicates.
		if(addReplyLogEntries(rebean) && (!ReplyHistoryDBCheck.getInstance().getBoolean() || !ReplyHistoryTable.getInstance().checkRowExistence(entry.getCustomerID(),
		entry.getInstanceID(), entry.getEventQueueID(), rebean.replyDate))) {
			handleBounce(entry);
			replyHistory.insert(entry);
			// An unsubscribe reply for a customer who is already unsubscribed still gets reply
			// history and bounce handling but skips the base processing.
			if(entry.isUnsubscribeReply()) {
				if(entry.isCustAlreadyUnsubscribed())
					return;
			}
			super.processEntry(entry);
		} else
		Debug.PR.println(" This entry is already exist in the DB or current processing block. So this duplicate entry is discarded="+entry.toString());
	} // end processEntry
	
	
	
	
	private CustRecentStatsTable crsTable = CustRecentStatsTable.getInstance();
	
	private static final String sUpdate =
	"update CUSTOMER_MASTER " +
	" set BOUNCE_ANALYSIS_IND = 'Y' where CUSTOMER_ID = ?";
	
	private CustBounceBatchUpdate batchUpdate;
	
	private void handleBounce(ReplyLogEntry entry) {
		// A bounce failure is escalated as an error instead of being thrown, so the rest of the
		// entry is still processed.
		if (ProfilerSettings.getInstance().PROFILER_BOUNCE_ANALYSIS) {
			if (entry.isBounceReply()) {
				// flag the customer for bounce analysis
				try {
					batchUpdate.update(entry);
				} catch(SQLException ex) {
					new CRMError(ErrorTypes.LOG_ENTRY_FAILURE,
					entry.toString() +
					", exception: " + ex).escalate();
				}
			} // end if isBounce
		}
	}
	
	/**
	 * The bounce batch is flushed before reply history, and both before the base tables; any SQL
	 * failure aborts the handler.
	 */
	protected void flushTables() {
		try {
			batchUpdate.flush();
			replyHistory.flush();
		} catch(SQLException ex) {
			abort(ex);
		}
		super.flushTables();
	}
	
	void setupHandler(TransactionManager tm, int logType) {
		this.tm = tm;
		replyHistory = new DBReplyHistory(tm);
		csubs = new CustSubscription(tm);
		try {
			// If preparation fails, batchUpdate stays null and a later bounce entry fails when
			// handleBounce uses it.
			PreparedStatement pstmt = tm.prepareStatement(sUpdate);
			batchUpdate = new CustBounceBatchUpdate(pstmt);
		} catch(SQLException ex) {
			Debug.kcassert(true, ex);
		}
	}
	
	void close() {
		replyHistory.cleanup();
		super.close();
	}
	
	class CustBounceBatchUpdate extends ProfilerBatchUpdate {
		
		CustBounceBatchUpdate(PreparedStatement ps) {
			super(ps);
		}
		
		protected void setUp(PreparedStatement pstmt, Object obj)
		throws SQLException {
			ReplyLogEntry entry = (ReplyLogEntry)obj;
			pstmt.setLong(1, entry.getCustomerID());
		} // end setUp
		
	} // end class CustBounceBatchUpdate
	
	/**
	 * Key used to find duplicate replies within a block.
	 */
	class ReplyLogEntryBean {
		
		private long customerId = 0;
		private long instanceId = 0;
		private long eventQueueId = 0;
		private Date  replyDate;
		
		ReplyLogEntryBean(long custId, long instId,
		long eventId, Date repDate) {
			customerId = custId;
			instanceId = instId;
			eventQueueId = eventId;
			// The time is cut to whole seconds, so replies a few milliseconds apart compare equal;
			// 12345 ms becomes 12000 ms.
			replyDate = new Date();
			// truncate to whole seconds
			replyDate.setTime(repDate.getTime() / 1000 * 1000 );

			
		}
		
		/**
		 * Two beans are equal when customer, instance, event queue
		 * and reply time (to the second) match.
		 */
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || !(obj instanceof ReplyLogEntryBean))
				return false;
			ReplyLogEntryBean rebean = (ReplyLogEntryBean) obj;
			return customerId == rebean.customerId &&
			instanceId == rebean.instanceId &&
			eventQueueId == rebean.eventQueueId &&
			replyDate.equals(rebean.replyDate);
		}
		
		/**
		 * Hash code is computed from the three ids and the reply date.
		 */
		public int hashCode() {
			// Each long id is narrowed to its low 32 bits before the XOR, and equal ids cancel
			// out, for example customer and instance both 5 add nothing.
			int hash = 0;
			hash ^= customerId;
			hash ^= instanceId;
			hash ^= eventQueueId;
			hash ^= replyDate.hashCode();
			return hash;
		}
		
	} // end class ReplyLogEntryBean
}
