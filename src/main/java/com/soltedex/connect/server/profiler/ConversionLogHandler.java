package com.soltedex.connect.server.profiler;

import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;
import com.soltedex.connect.server.logger.ConversionLogEntry;
import com.soltedex.connect.server.logger.LogEntry;
import com.soltedex.connect.server.logger.LogEntryException;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Handle logging of a conversion entry
 */
public class ConversionLogHandler extends ProfilerLogHandler
{
	/** Conversion history services */
	private DBConversionHistory conversionHistory;
	/** Transaction manager */
	private TransactionManager tm;

	/**
	 * Records the highest conversion history sequence as processed.
	 */
	private static final String sqlUpdate =
		"update PROFILER_PROCESS_LOG" +
		" set LAST_PROCESS_ID = (select max(SEQUENCE_ID) from CONVERSION_HISTORY ) " +
		" where SOURCE_TABLE = 'conversion_history'";
	private Statement stmtUpdate;

	/**
	 * Default constructor
	 */
	public ConversionLogHandler()
	{
		// This handler always uses log type 3.
		super(3);
	}

	/**
	 * Process a single conversion log entry
	 * @param logEntry log entry
	 * @exception SQLException DB exception
	 * @exception LogEntryException invalid log entry
	 * @exception SubscriptionMgrException error activating subscriptions
	 */
	void processEntry(LogEntry logEntry) throws SQLException, LogEntryException, SubscriptionMgrException
	{
		ConversionLogEntry entry = (ConversionLogEntry)logEntry;
		// Anonymous conversions are not processed
		if (entry.getLinkContext().getCustomerId() == 0)
			return;
		// The duplicate check and history update must be atomic, or two threads could both accept
		// the same conversion.
		synchronized (this)
		{
			if (conversionHistory.isDuplicate(entry))
				return;
			conversionHistory.update(entry);
		}
		// Runs outside the lock, only for entries that are not duplicates.
		super.processEntry(entry);
	}
	/**
	 * Set up the handler
	 * @param tm transaction manager
	 * @param logType processor log type
	 */
	void setupHandler(TransactionManager tm, int logType)
	{
		this.tm = tm;
		conversionHistory = new DBConversionHistory(tm);
	}
	/**
	 * Get update statement for conversion_history.
	 * @return update statement
	 */
	private Statement getUpdate() throws SQLException
	{
		if (stmtUpdate == null)
			stmtUpdate = tm.createStatement();
		return stmtUpdate;
	}
	/**
	 * Flush profiling tables
	 */
	protected void flushTables()
	{
		//Update queue record
		try
		{
			// History is flushed before the marker update so the recorded last sequence never gets
			// ahead of the saved history.
			conversionHistory.flush();
			if (!ProfilerSettings.getInstance().PROFILING_TARGETING_DISABLED)
				getUpdate().executeUpdate(sqlUpdate);
		}
		catch (SQLException ex)
		{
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
		// History cleanup needs the same handler state, so it must come before super.close().
		conversionHistory.cleanup();
		super.close();
	}
}
