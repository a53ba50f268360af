package com.soltedex.connect.server.profiler;

import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.subscriptions.CustSubscription;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;
import com.soltedex.connect.server.logger.LogEntry;
import com.soltedex.connect.server.logger.LogEntryException;
import com.soltedex.connect.server.logger.MsgSenderLogEntry;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Handle logging of an entry for Composer profiling
 */
class ComposerLogHandler extends ProfilerLogHandler
{
	/** Customer subscription services */
	private CustSubscription csubs;
	/** Transaction manager */
	private TransactionManager tm;

	/**
	 * Records the highest customer queue sequence as processed, marking how far profiling has
	 * read.
	 */
	private static final String sqlUpdate =
		"update PROFILER_PROCESS_LOG" +
		" set LAST_PROCESS_ID = (select max(SEQUENCE_ID) from CUSTOMER_QUEUE ) " +
		" where SOURCE_TABLE = 'customer_queue'";
	private Statement stmtUpdate;

	/**
	 * Default constructor
	 */
	ComposerLogHandler()
	{
		super(0);
	}

	/**
	 * Construct for the specified log type
	 */
	ComposerLogHandler(int type)
	{
	
		super(type);
	
	}

	/**
	 * Process a single message sender log entry
	 * @param logEntry log entry
	 * @exception SQLException DB exception
	 * @exception SubscriptionMgrException error activating subscriptions
	 */
	void processEntry(LogEntry logEntry) throws SQLException, LogEntryException, SubscriptionMgrException
	{
		// Callers must pass MsgSenderLogEntry; any other type throws ClassCastException.
		MsgSenderLogEntry entry = (MsgSenderLogEntry)logEntry;
		if (entry.isEventBased())
		{
			// Event type and conversation must be looked up before getEventID and
			// getConversationID are read.
			entry.lookupEventTypeAndConversation();
			// Event 1 activates an opt-in subscription, event 2 terminates a subscription
			if (entry.getEventID() == EventRow.DEFAULT_SUBSCRIBE_ID)
				csubs.activateOptInSubscription(entry.getCustomerID(), entry.getConversationID());
			else if (entry.getEventID() == EventRow.DEFAULT_UNSUBSCRIBE_ID)
				csubs.terminateSubscription(entry.getCustomerID(), entry.getConversationID());
		}

		// Subscription changes happen before the shared profiler processing of the same entry.
		super.processEntry(logEntry);
	}

	/**
	 * Set up the handler
	 * @param tm transaction manager
	 * @param logType processor log type
	 */
	void setupHandler(TransactionManager tm, int logType)
	{
		this.tm = tm;
		// setupHandler must run before processEntry or flushTables, because both csubs and tm are
		// null until then.
		csubs = new CustSubscription(tm);
	}
	/**
	 * Get update statement for customer_queue.
	 * @return update statement
	 */
	private Statement getUpdate() throws SQLException
	{
		// Created once and reused for later flushes; close() releases it.
		if (stmtUpdate == null)
			stmtUpdate = tm.createStatement();
		return stmtUpdate;
	}
	/**
	 * Flush customer profiling tables
	 */
	protected void flushTables()
	{
		//Update customer queue record
		try
		{
			// When targeting is disabled the progress marker is not advanced, but the tables below
			// are still flushed.
			if (!ProfilerSettings.getInstance().PROFILING_TARGETING_DISABLED)
				getUpdate().executeUpdate(sqlUpdate);
		}
		catch (SQLException ex)
		{
			// An update failure aborts, yet the parent flush below still runs.
			abort(ex);
		}
		super.flushTables();
	}
	/**
	 * Close handler and all tables.
	 */
	void close()
	{
		tm = null;
		if (stmtUpdate != null)
		{
			try
			{
				stmtUpdate.close();
			}
			catch (SQLException ex)
			{
				Debug.PRV.println(ex);
			}
		}
		super.close();
	}
}
