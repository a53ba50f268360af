/*
 * Processes tracker log entries. The detector link only marks the customer as HTML-detected.
 * Invite-friend and unsubscribe-me entries are deduplicated by email address through addEntry and
 * then sent to their own handlers. Every other entry is written to click history and passed to
 * base-class processing. setupHandler must run before processEntry, because it supplies the
 * transaction manager used by the click history and by the lazily created update statement.
 */
package com.soltedex.connect.server.profiler;

import com.soltedex.connect.common.content.InviteFriendBean;
import com.soltedex.connect.common.content.UnsubscribeMeBean;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.subscriptions.CustMailProperties;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;
import com.soltedex.connect.server.logger.LogEntry;
import com.soltedex.connect.server.logger.LogEntryException;
import com.soltedex.connect.server.logger.TrackerLogEntry;

import java.sql.SQLException;
import java.sql.Statement;

public class TrackerLogHandler extends ProfilerLogHandler {
	
	private DBClickHistory clickHistory;
	private CustMailProperties cmprops;
	private TransactionManager tm;
	
	public TrackerLogHandler() {
		super(2);
	}
	
	void processEntry(LogEntry logEntry)
	throws SQLException, LogEntryException, SubscriptionMgrException {
		
		TrackerLogEntry entry = (TrackerLogEntry) logEntry;
		
		if(entry.getLinkID() == LinkRow.DETECTOR_GIF_ID) {
			// HTML in text detected
			cmprops.updateHTMLDetected(entry.getCustomerID(), true);
			return;
		} else if(entry.getLinkID() == LinkRow.INVITE_FRIEND_TRACK) {
			// invite a friend
			InviteFriendBean ivfbean = entry.getInviteFriendBean();
			if(ivfbean != null) {
				// Short-circuit: the invite handler runs only for an address addEntry accepts, and
				// click history is updated only if that handler returns true; base processing
				// never runs for this case.
				if(addEntry(ivfbean.getEmailAddress()) &&
				InviteFriendHandler.getInstance().processInviteFriend(entry))
					clickHistory.update(entry);
			}
			return;
		} else if(entry.getLinkID() == LinkRow.UNSUBSCRIBE_ME_TRACK) {
			// unsubscribe me
			UnsubscribeMeBean bean = entry.getUnsubscribeMeBean();
			if(bean!= null) {
				// An unsubscribe-me entry reaches base processing only if the address is new and
				// the handler returns true; it is never written to click history.
				if(addEntry(bean.getProvidedEmailAddress()))
				if(UnsubscribeMeHandler.getInstance().processEntry(entry))
					super.processEntry(entry);
			}
			return;
		}
		
		// Ordinary clicks: written to click history, then processed by the base class.
		clickHistory.update(entry);
		super.processEntry(entry);
	}
	
	void setupHandler(TransactionManager tm, int logType) {
		this.tm = tm;
		clickHistory = new DBClickHistory(tm);
		cmprops = new CustMailProperties();
	}
	
	private static final String sqlUpdate =
	"update PROFILER_PROCESS_LOG set LAST_PROCESS_ID = " +
	"(select max(SEQUENCE_ID) from CLICK_HISTORY ) " +
	" where SOURCE_TABLE = 'click_history'";
	
	private Statement stmtUpdate;
	
	protected void flushTables() {
		try {
			clickHistory.flush();
			// Runs after clickHistory.flush, so the max SEQUENCE_ID is read from CLICK_HISTORY
			// once this block's click history has been flushed.
			if (!ProfilerSettings.getInstance().PROFILING_TARGETING_DISABLED) {
				// record the last processed click history sequence
				// unless targeting is disabled
				getUpdate().executeUpdate(sqlUpdate);
			}
		} catch(SQLException ex) {
			abort(ex);
		}
		super.flushTables();
	}
	
	
	/**
	 * Created on first use from the transaction manager set in setupHandler, then reused on every
	 * later flush.
	 */
	private Statement getUpdate() throws SQLException {
		if (stmtUpdate == null)
			stmtUpdate = tm.createStatement();
		return stmtUpdate;
	}
	
	void close() {
		// A failure to close the statement is only logged, so the click-history cleanup and the
		// base close still run.
		tm = null;
		if (stmtUpdate != null) {
			try {
				stmtUpdate.close();
			} catch(SQLException ex) {
				Debug.PRV.println(ex);
			}
		}
		clickHistory.cleanup();
		super.close();
	}
	
}
