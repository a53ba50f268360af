/*
 * Turns the entries of log blocks into updates of eleven profiler tables, all sharing one
 * transaction per handler. getInstance caches one handler per log type (0 to 5), replaces aborted
 * or closed ones, and resets its counters for a new run. processBlock hands each entry to the
 * "ProfilerLogEntry" service, whose threads run processEntry. commit waits until the processed
 * count reaches the found count, flushes the tables, then commits or rolls back. The handler
 * thread and the service threads share the exAbort field and the counters. Any SQLException that
 * is not tolerated stops further work on entries.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.counter.DurableCounter;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.counter.ThroughputCounters;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.dump.component.ProfilerLogTypeDump;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LongHashtable;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;
import com.soltedex.connect.common.sysparam.profiler.MaxEntriesPerBlockGroup;
import com.soltedex.connect.common.sysparam.profiler.ProfileCustomerInterests;
import com.soltedex.connect.server.logger.LogBlock;
import com.soltedex.connect.server.logger.LogEntry;
import com.soltedex.connect.server.logger.LogEntryException;
import com.soltedex.connect.server.logger.MessageLogEntry;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.LocalWorkServiceRequest;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceThread;

import java.sql.SQLException;
import java.util.HashSet;

abstract class
ProfilerLogHandler extends CRMObject
{
	/**
	 * Log type to cached handler. It is touched only inside the static synchronized getInstance
	 * and yieldInstance.
	 */
	private static LongHashtable handlerList = new LongHashtable();
	private HashSet blockEntries = new HashSet();
	private HashSet replyLogEntries = new HashSet();

	private ProfilerLogTypeDump  profilerLogTypeDump  =
		new ProfilerLogTypeDump ();
	private DurableCounter processedCounter = null;
	private DurableCounter processeCounterTime = null;

	private Service serviceProcessLogEntry =
		CRMServices.lookupService("ProfilerLogEntry");
	private ThroughputCounters prsistentThruputCounters;

	/**
	 * These are static, so each type's throughput totals survive when its handler is discarded and
	 * rebuilt.
	 */
	private static ThroughputCounters composerLog = new ThroughputCounters();
	private static ThroughputCounters smppComposerLog = new ThroughputCounters();
	private static ThroughputCounters conversionLog = new ThroughputCounters();
	private static ThroughputCounters receiverLog = new ThroughputCounters();
	private static ThroughputCounters trackLog = new ThroughputCounters();
	private static ThroughputCounters smppReceiverLog = new ThroughputCounters();

	static synchronized ProfilerLogHandler getInstance(int type)
	{
		ProfilerLogHandler handler = (ProfilerLogHandler)(handlerList.get(type));

		if (handler != null && !handler.isValid())
		{
			//Close and discard invalid handlers.
			handler.close();
			handler = null;
		}

		if (handler == null)
		{
			switch(type)
			{
				// Types 0 and 1 are the composer types that flushTables and processEntry treat as
				// "customer interests" logs.
				case 0:
					handler = new ComposerLogHandler();
					handler.setThruputCounters(composerLog);
					break;
				case 1:
					handler = new ComposerLogHandler(1);
					handler.setThruputCounters(smppComposerLog);
					break;
				case 2:
					handler = new TrackerLogHandler();
					handler.setThruputCounters(trackLog);
					break;
				case 3:
					handler = new ConversionLogHandler();
					handler.setThruputCounters(conversionLog);
					break;
				case 4:
					handler = new ReceiverLogHandler();
					handler.setThruputCounters(receiverLog);
					break;
				case 5:
					handler = new ReceiverLogHandler(5);
					handler.setThruputCounters(smppReceiverLog);
					break;
				default:
					// An unknown type fails the assertion, returns null and caches nothing.
					Debug.kcassert(false, "type=" + type);
					return null;

			}
			handlerList.put(type, handler);
		}

		// A new handler and a reused one both get a fresh start time, no abort and zero counts.
		handler.reset(); //Prepares the handler for reuse

		return handler;
	}

	/**
	 * Only invalid handlers are closed and dropped. A valid one stays cached for the next
	 * getInstance.
	 */
	static synchronized void yieldInstance(ProfilerLogHandler handler)
	{
		if (!handler.isValid())
		{
			handler.close();
			handlerList.remove(handler.logType);
		}
	}

	/**
	 * The slot index is fixed by setup and used by processEntry and flushTables, for example 0 for
	 * customer interests and 10 for the SMPP aggregate.
	 */
	private DBProfilerTable[] tables = new DBProfilerTable[11];
	private TransactionManager tm;
	private int logType;

	ProfilerLogHandler(int logType)
	{
		this.logType = logType;
		tm = Database.getDB().getTransactionManager();
		setup(tm, logType);
	}

	private boolean isValid()
	{
		// tm becomes null after close, so a closed handler counts as invalid as well as an aborted
		// one.
		return tm != null && !isAborted();
	}

	private void setup(TransactionManager tm, int logType)
	{
		tables[0] = new DBCustInterestStats(tm, logType);
		tables[1] = new DBCustRecentStats  (tm, logType);
		tables[2] = new DBCustWeekStats    (tm, logType);
		tables[3] = new DBCustMonthStats   (tm, logType);
		tables[4] = new DBMsgDayAgg        (tm, logType);
		tables[5] = new DBMsgSegLinkAgg    (tm, logType);
		tables[6] = new DBMsgTrackSegAgg   (tm, logType);
		tables[7] = new DBMsgDemoSegAgg    (tm, logType);
		tables[8] = new DBMsgSegLinkDemoAgg(tm, logType);
		tables[9] = new DBDomainDayAgg     (tm, logType);
		tables[10] = new DBSmppDayAgg      (tm, logType);

		// The dump's per-table slots follow the same indices as tables.
		for (int i = 0; i < tables.length; i++)
		{
			profilerLogTypeDump.getProfilerTableTypeDumps()[i] =
				tables[i].getProfilerTableTypeDump();
		}

		setupHandler(tm, logType);
	}

	void setupHandler(TransactionManager tm, int logType)
	{
	}

	void processBlock(LogBlock block)
	{
		Profiler.updateProfilerStatus("Processing "+block.getBlockName());
		MessageLogEntry entry;
		int entriesInThisBlock = 0;

		// Lock so that clearing cannot overlap addEntry or addReplyLogEntries calls made from
		// service threads.
		synchronized(this)
		{
			blockEntries.clear();
			replyLogEntries.clear();
		}

		// Entries are only queued here and processed asynchronously, so found can run ahead of
		// processed until commit waits.
		while (!isAborted() && (entry = (MessageLogEntry)block.getNextEntry()) != null)
		{
			entriesInThisBlock++;
			incrementEntriesFound();
			serviceProcessLogEntry.request(new LogEntryServiceRequest(entry));
		}

		// The block's processed count is written through the same transaction as the table
		// updates.
		block.updateProcessed(tm, entriesInThisBlock);

		Debug.PRV.println("Processed "+block.getBlockName() +
						  " with " + entriesInThisBlock + " entries. " +
						  "Total entries=" + getEntriesFound());
	}

	boolean requestsMore()
	{
		// Stop once an abort is seen, or once the entries found reach the MaxEntriesPerBlockGroup
		// limit.
		return !isAborted() &&
			getEntriesFound()<MaxEntriesPerBlockGroup.getInstance().getInt();
	}

	final boolean commit()
	{
		Profiler.updateProfilerStatus("Completing processing");
		// The loop polls every 500 ms. It ends when each queued request has run, because
		// performWork always counts in its finally block, or when an abort is seen.
		while (!isAborted() && getEntriesProcessed() < getEntriesFound())
		{
			Util.sleepMs(500);
		}

		reportRate("Processed", getMsStart());

		for (int i = 0; i < tables.length; i++)
			tables[i].report();

		Profiler.updateProfilerStatus("Flushing tables");
		long msFlushStart = CRMTime.getCurrentMillis();
		// After an abort the tables are not flushed. The next branch then rolls back everything
		// written in this transaction.
		if(!isAborted())
		{
			flushTables();
		}

		if(isAborted())
		{
			Debug.PR.println("Processing aborted." +
				" logType="+Profiler.getTypeName(logType));
			tm.handleException(getAbortException()).escalate();
			tm.rollback();
			close();
			return false;
		}

		Profiler.updateProfilerStatus("Committing");
		// A failed commit closes the handler, so getInstance will build a new one for this type.
		boolean committed = tm.commit();
		if (committed)
		{
			// Processing time runs from reset to the start of the flush, and flushing time runs
			// from then to now.
			profilerLogTypeDump.setTimeElapsedProcessing(msFlushStart - getMsStart());
			profilerLogTypeDump.setTimeElapsedFlushing  (CRMTime.getCurrentMillis() - msFlushStart);
			profilerLogTypeDump.setLogEntriesProcessed(getEntriesFound());
			Profiler.getProfilerDump().getLogTypeDump(logType).add(profilerLogTypeDump);
			profilerLogTypeDump.clear();

			// Example: 10000 entries in 4000 ms prints "10000*1000/4000 2500.0".
			long timeDiff = CRMTime.getCurrentMillis() - getMsStart();
			prsistentThruputCounters.addObjectsTime(
				getEntriesFound(),
				CRMTime.getCurrentMillis() - getMsStart());

			Debug.PRV.println("Profile Customer Interests:" +
				ProfileCustomerInterests.getInstance().getBoolean());
			Debug.PRV.println("PROFILER PERFORMANCE = " + getEntriesFound() +
							  "*1000/" + timeDiff + " "+ ((1.0*getEntriesFound()*1000.0/timeDiff)));

			reportRate("Flushed", msFlushStart);
			reportRate("Total time", getMsStart());
		}
		else
		{
			Debug.PR.println("Commit failed. logType="+Profiler.getTypeName(logType));
			close();
		}
		return committed;
	}

	private void reportRate(String subject, long msStart)
	{
		// Example: 5000 entries over 2000 ms gives 2500 entries/sec. If dms is 0, the float
		// division gives Infinity, or NaN when no entries were found, rather than throwing.
		long dms = CRMTime.getCurrentMillis() - msStart;
		Debug.PR.println(subject + " " + getEntriesFound() + " " +
			Profiler.getTypeName(logType) + " entries @ " +
			(getEntriesFound()*1000.0f/dms) + " entries/sec.");
	}

	protected void flushTables()
	{
		// The table choices must match processEntry, so that only tables that received updates get
		// flushed.
		if(ProfilerSettings.getInstance().PROFILING_HISTORY_ONLY) //disable updating the summary tables.
		{
			return;
		}

		try
		{
			if (!ProfilerSettings.getInstance().PROFILING_TARGETING_DISABLED)
			{
				// Table 0 is used for types 0 and 1 when PROFILING_CUSTOMER_INTERESTS is set, and
				// for the other types when the _OTHER flag is set. So type 2 with only the first
				// flag set skips it.
				if((ProfilerSettings.getInstance().PROFILING_CUSTOMER_INTERESTS &&
					(logType == 0 ||
					 logType == 1))||
				   (ProfilerSettings.getInstance().PROFILING_CUSTOMER_INTERESTS_OTHER &&
					(logType != 0 &&
					 logType != 1)))
				{
					tables[0].flush(); //update customer interests
				}

				tables[1].flush(); //update customer stats for recent activity
				tables[2].flush(); //update customer stats for weekly activity
				tables[3].flush(); //update customer stats for monthly activity
			}

			if(ProfilerSettings.getInstance().PROFILING_DAILY_AGG_ENABLED)
			{
				tables[4].flush(); //update daily aggregates
			}

			// Tables 5 and 6 are flushed unless history-only mode is on.
			tables[5].flush(); //update seg link aggregates
			tables[6].flush(); //update track seg aggregates

			if(ProfilerSettings.getInstance().PROFILING_DEMOGRAPHIC_ENABLED)
			{
				tables[7].flush(); //update demographic aggregates
				tables[8].flush(); //update seg link demographic aggregates
			}

			if(ProfilerSettings.getInstance().PROFILING_DOMAIN_AGG_ENABLED)
			{
				tables[9].flush(); // update domain aggregate
			}

			if(ProfilerSettings.getInstance().PROFILING_SMPP_AGG_ENABLED)
			{
				tables[10].flush();
			}
		}
		catch (SQLException ex)
		{
			// The flush error is recorded, and commit turns it into a rollback.
			abort(ex);
		}
	}

	/**
	 * Set by any thread through abort. Non-null stops entry processing and makes commit roll back.
	 */
	private SQLException exAbort = null;
	private boolean isAborted()
	{
		return exAbort != null;
	}

	protected void abort(SQLException ex)
	{
		exAbort = ex;
	}

	private SQLException getAbortException()
	{
		return exAbort;
	}

	private int entriesFound = 0;
	private int entriesProcessed = 0;

	private long msStart;

	static
	{
		// Binds each type's static counters to their persistent counter definitions once, when the
		// class loads.
		composerLog.setObjectCounter(
			CounterDefinitionConstants.PR_ENTRIES_PROCESSED_COMPOSER_LOG);
		composerLog.setTimeCounter(
			CounterDefinitionConstants.PR_MILLIS_SPENT_COMPOSER_LOG);
		smppComposerLog.setObjectCounter(
			CounterDefinitionConstants.PR_ENTRIES_PROCESSED_SMPP_COMPOSER_LOG);
		smppComposerLog.setTimeCounter(
			CounterDefinitionConstants.PR_MILLIS_SPENT_SMPP_COMPOSER_LOG);
		conversionLog.setObjectCounter(
			CounterDefinitionConstants.PR_ENTRIES_PROCESSED_CONVERSION_LOG);
		conversionLog.setTimeCounter(
			CounterDefinitionConstants.PR_MILLIS_SPENT_CONVERSION_LOG);
		receiverLog.setObjectCounter(
			CounterDefinitionConstants.PR_ENTRIES_PROCESSED_RECEIVER_LOG);
		receiverLog.setTimeCounter(
			CounterDefinitionConstants.PR_MILLIS_SPENT_RECEIVER_LOG);
		smppReceiverLog.setObjectCounter(
			CounterDefinitionConstants.PR_ENTRIES_PROCESSED_SMPP_RECEIVER_LOG);
		smppReceiverLog.setTimeCounter(
			CounterDefinitionConstants.PR_MILLIS_SPENT_SMPP_RECEIVER_LOG);
		trackLog.setObjectCounter(
			CounterDefinitionConstants.PR_ENTRIES_PROCESSED_TRACKER_LOG);
		trackLog.setTimeCounter(
			CounterDefinitionConstants.PR_MILLIS_SPENT_TRACKER_LOG);
	}

	private void incrementEntriesFound()
	{
		entriesFound++;
	}

	private int getEntriesFound()
	{
		return entriesFound;
	}

	/**
	 * Synchronized because several service threads finish requests at the same time.
	 */
	private synchronized void incrementEntriesProcessed()
	{
		entriesProcessed++;
	}

	int getEntriesProcessed()
	{
		return entriesProcessed;
	}

	private void setThruputCounters(ThroughputCounters cDefs)
	{
		prsistentThruputCounters = cDefs;
	}

	private long getMsStart()
	{
		return msStart;
	}

	void reset()
	{
		msStart = CRMTime.getCurrentMillis();
		exAbort = null;
		entriesProcessed = entriesFound = 0;
	}

	/**
	 * An inner class, so each request reads and updates the state of the handler that queued it.
	 */
	class LogEntryServiceRequest extends LocalWorkServiceRequest
	{
		private LogEntry entry;

		LogEntryServiceRequest(LogEntry entry)
		{
			super("LogEntryServiceRequest");
			this.entry = entry;
		}

		public void performWork(ServiceThread current)
		{
			// Work queued before an abort is skipped but still counted by the finally block.
			if(isAborted())
			{
				return;
			}

			try
			{
				processEntry(entry);
			}
			catch(SQLException ex)
			{
				// A constraint violation costs only this entry: it is escalated as a log-entry
				// failure and the run goes on. Any other SQL error aborts the whole run.
				if(Database.getErrorType(ex)==ErrorTypes.DB_CONSTRAINT_VIOLATION)
				{
					new CRMError(ErrorTypes.LOG_ENTRY_FAILURE,
								 entry.toString(), ex).escalate();
				}
				else
				{
					abort(ex);
				}
			}
			catch(LogEntryException ex)
			{
				ex.escalate();
			}
			catch(SubscriptionMgrException ex)
			{
				ex.escalate();
			}
			catch(RuntimeException ex)
			{
				Debug.PR.println(ex);
				new CRMError(ErrorTypes.LOG_ENTRY_FAILURE,
							 entry.toString(), ex).escalate();
			}
			finally
			{
				// Counting on every path keeps commit's wait loop from waiting forever on a failed
				// entry.
				incrementEntriesProcessed();
			}
		}
	}

	void processEntry(LogEntry entry) throws SQLException, SubscriptionMgrException
	{
		// History-only mode skips every table for each entry.
		if(ProfilerSettings.getInstance().PROFILING_HISTORY_ONLY) //disable updating the summary tables.
		{
			return;
		}

		if (!ProfilerSettings.getInstance().PROFILING_TARGETING_DISABLED)
		{
			if((ProfilerSettings.getInstance().PROFILING_CUSTOMER_INTERESTS &&
					(logType == 0||
					 logType == 1)) ||
					 (ProfilerSettings.getInstance().PROFILING_CUSTOMER_INTERESTS_OTHER &&
						 (logType != 0&&
							 logType != 1)))
			{
				tables[0].update(entry); //update customer interests
			}

			tables[1].update(entry); //update customer stats for recent activity
			tables[2].update(entry); //update customer stats for weekly activity
			tables[3].update(entry); //update customer stats for monthly activity
		}

		if(ProfilerSettings.getInstance().PROFILING_DAILY_AGG_ENABLED)
		{
			tables[4].update(entry); //update daily aggregates
		}

		tables[5].update(entry); //update seg link aggregates
		tables[6].update(entry); //update track aggregates

		if(ProfilerSettings.getInstance().PROFILING_DEMOGRAPHIC_ENABLED)
		{
			tables[7].update(entry); //demographic aggregates
			tables[8].update(entry); //update seg link demographic aggregates
		}

		if(ProfilerSettings.getInstance().PROFILING_DOMAIN_AGG_ENABLED)
		{
			tables[9].update(entry); //domain aggregate
		}

		if(ProfilerSettings.getInstance().PROFILING_SMPP_AGG_ENABLED)
		{
			tables[10].update(entry); //smpp aggregate
		}
	}

	void close()
	{
		// Null checks allow close to run again, or on a handler whose setup did not finish.
		for(int i = 0; i < tables.length; i++)
		{
			if(tables[i]!=null)tables[i].close();
		}
		if(tm != null)
			tm.close();
		// Clearing tm marks the handler invalid for getInstance and yieldInstance.
		tm = null;
	}

	public void finalize()
	{
		// close runs again here, and its null checks make that harmless once the handler is
		// already closed.
		Debug.assertResourceNull(tm);
		close();
	}


	ProfilerLogTypeDump getProfilerLogTypeDump()
	{
		return profilerLogTypeDump;
	}

	/**
	 * HashSet.add returns false for an object already seen in the current block, because
	 * processBlock clears the set at the start of each block.
	 */
	protected synchronized boolean addEntry(Object obj)
	{
		return blockEntries.add(obj);
	}

	protected synchronized boolean addReplyLogEntries(Object obj)
	{
		return replyLogEntries.add(obj);
	}


}
