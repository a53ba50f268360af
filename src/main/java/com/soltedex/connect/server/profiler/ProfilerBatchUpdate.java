/*
 * Queues rows on one prepared statement and sends them to the database in batches. A subclass's
 * setUp binds one object's values; update binds the object, adds it to the batch and remembers it,
 * and it calls flush once BATCH_SIZE objects are queued. On a unique-key violation, flush replays
 * the unsent objects one at a time and ignores duplicates; any other error is rethrown.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.profiler.NumberOfLookupTMs;
import com.soltedex.connect.server.logger.LogEntryException;

import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

abstract
public class
ProfilerBatchUpdate extends CRMObject
{
	public ProfilerBatchUpdate(PreparedStatement ps)
	{
		pstmt = ps;
		//register the lookup TM setting before reading ProfilerSettings
		NumberOfLookupTMs.getInstance().registerImmutableCached();
		BATCH_SIZE = ProfilerSettings.getInstance().BATCH_SIZE;
		entries = new Object[BATCH_SIZE];
	}

	public synchronized void update(Object obj) throws SQLException
	{
		setUp(pstmt, obj);
		pstmt.addBatch();
		// entries mirrors the batch positions, so a failed batch can be replayed by index.
		entries[batchCount] = obj;

		if(++batchCount == BATCH_SIZE)
		{
			flush();
		}
	}

	public void flush() throws SQLException
	{
		if(pstmt == null || batchCount <= 0)
			return;

		int[] updateCounts = null;
		try
		{
			updateCounts = pstmt.executeBatch();
		}
		catch (BatchUpdateException be)
		{

			Debug.PR.println(be);
			if (Database.getErrorType(be) != ErrorTypes.DB_UNIQUE_KEY_VIOLATION)
			{
				throw be;
			}
			//retry the entries the batch did not get to one by one
			updateCounts = be.getUpdateCounts();
			// The counts cover statements run before the failure. With BATCH_SIZE 100 and 37
			// counts, entries 37 through 99 are replayed.
			for (int i = updateCounts.length; i < batchCount; i++)
				singleUpdate(entries[i]);
		}
		catch (SQLException ex)
		{
			Debug.PR.println(ex);
			if (Database.getErrorType(ex) != ErrorTypes.DB_UNIQUE_KEY_VIOLATION)
			{
				throw ex;
			}
			// A plain SQLException reports no progress, so every queued entry is replayed.
			for (int i = 0; i < batchCount; i++)
				singleUpdate(entries[i]);
		}
		finally
		{
			// This runs even when an error is rethrown, so the failed entries are dropped, not
			// retried by the next flush.
			reset();
		}
	}

	private void reset()
	{
		batchCount = 0;
	}

	void cleanup()
	{
		Database.close(pstmt);
	}

	private synchronized void singleUpdate(Object obj) throws SQLException,
		LogEntryException
	{
		try
		{
			setUp(pstmt, obj);
			pstmt.executeUpdate();
		}
		catch (SQLException ex)
		{
			Debug.PRV.println(ex);
			if (Database.getErrorType(ex) != ErrorTypes.DB_UNIQUE_KEY_VIOLATION)
			{
				throw ex;
			}
		}
	}

	protected abstract void setUp(PreparedStatement pstmt, Object obj)
		throws SQLException;

	private PreparedStatement pstmt;
	private int BATCH_SIZE = 100;
	private Object[] entries;
	private int batchCount = 0;
}
