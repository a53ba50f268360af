package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class for writing to a profiling aggregation table.
 */
abstract class DBAggTable extends DBProfilerTable
{
	/** Transaction manager provided by caller */
	private TransactionManager tm = null;
	/** Table name */
	private String tableName;
	/** Primary key columns */
	private String[] pkColumns;
	/** Prepared statement cache */
	private ProfilerPSCache psc;
	/** Aggregation statistics for batch of entries */
	private AggTableStats stats = new AggTableStats();

	/**
	 * Construct from parameters
	 * @param tm transaction manager
	 * @param tableName table name
	 * @param pkColumns primary key columns for data
	 */
	DBAggTable(TransactionManager tm, String tableName, String[] pkColumns)
	{
		this.tm = tm;
		this.tableName = tableName;
		this.pkColumns = pkColumns;
	}
	/**
	 * Set data columns which will create PreparedStatement cache
	 * @param dataColumns names for data columns
	 * @see #psc
	 */
	protected void setDataColumns(String[] dataColumns)
	{
		psc = new ProfilerPSCache(tableName, pkColumns, dataColumns);
	}
	/**
	 * Update an entry based upon compound key and values transferred.
	 * @param key key for entry
	 * @param values entry values
	 */
	final void update(AggTableStatsKey key, Number[] values)
	{
		// Only accumulates in memory; nothing reaches the database until flush().
		stats.update(key, values);
	}
	/**
	 * Flush to table all aggregation entries in stats.
	 * Need to take care collisions where 1 instance might "insert" an entry which already exists via another instances insert.
	 * @see #stats
	 */
	synchronized void flush() throws SQLException
	{
		final long msStart = CRMTime.getCurrentMillis();
		synchronized (stats)
		{
		// Entries are written one by one in no fixed order, and stats are cleared only after every
		// entry succeeds, so a SQLException keeps the batch.
		for (Iterator e = stats.getEntries(); e.hasNext();)
			flushEntry((AggTableStatsEntry)e.next(), true);
		final long msFlushingTime = CRMTime.getCurrentMillis() - msStart;
		Debug.PR.println("Flushed " + stats.size() + " entries: " + Util.getShortName(this) +
			": total flushing time=" + msFlushingTime + " millisecs.");
		getProfilerTableTypeDump().setFlushingTime(msFlushingTime);
		getProfilerTableTypeDump().setFlushedEntries(stats.size());
		stats.clear();
		}
	}
	/**
	 * Flush a single entry
	 * @param entry flushing entry
	 * @param repeat whether to repeat if a unique constraint is violated
	 * @exception SQLException various exceptions including unique constraint violation
	 */
	private void flushEntry(AggTableStatsEntry entry, boolean repeat) throws SQLException
	{
		// Tries an update first; zero rows means the key is not yet in the table, so an insert
		// follows.
		int	result = psc.getUpdate(tm, entry).executeUpdate();
		boolean inserted = result == 0;
		if (result == 0)
		{
			try
			{
				result = psc.getInsert(tm, entry).executeUpdate();
				inserted = result == 1;
			}
			catch (SQLException ex)
			{
				// 3002: unique constraint violation
				if (repeat && Database.getErrorType(ex) == ErrorTypes.DB_UNIQUE_KEY_VIOLATION)
					flushEntry(entry, false);
				else
					throw ex;
			}
		}
		Debug.PRV.println("flushEntry: " + (inserted ? "inserted" : "updated") + " { " + entry.toString() + " }");
	}
	/**
	 * Close table.
	 */
	void close()
	{
		if (psc != null)
			psc.close();
		psc = null;
	}
	/** Garbage-collection cleanup */
	public void finalize()
	{
		// Checks that close() was called and the statement cache released before collection.
		Debug.assertResourceNull(psc);
	}
	/**
	 * Aggregation table statistics
	 */
	class AggTableStats
	{
		/** Keys accumulated */
		private Map table = new HashMap(2000, 1);

		/**
		 * Update an entry based upon compound key and values transferred.
		 * @param key key for entry
		 * @param values entry values
		 */
		void update(AggTableStatsKey key, Number[] values)
		{
			AggTableStatsEntry entry;
			synchronized (this)
			{
				entry = (AggTableStatsEntry)table.get(key);
				if (entry == null)
				{
					// New entries clone the values, so the caller can reuse its array.
					table.put(key, new AggTableStatsEntry(key, values));
					return;
				}
				// If found, lock entry while updating it, still holding this so a flush sees the whole update
				synchronized (entry)
				{
					entry.update(values);
				}
			}
		}
		/**
		 * Clear out map
		 */
		void clear()
		{
			table.clear();
		}
		/**
		 * Get entry iterator.
		 * @return entry iterator
		 */
		Iterator getEntries()
		{
			return table.values().iterator();
		}
		/**
		 * Get number of entries
		 * @return number of entries
		 */
		int size()
		{
			return table.size();
		}
	}
}
