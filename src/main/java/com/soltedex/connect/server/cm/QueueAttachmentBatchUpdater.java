package com.soltedex.connect.server.cm;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.profiler.ProfilerBatchUpdate;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Purges the content of event queue attachments in batches.
 */
class QueueAttachmentBatchUpdater extends CRMObject
{
	private TransactionManager tm;

	private PreparedStatement pstmtInsert = null;

	private QueueAttachmentBatchUpdate batchUpdate;
	
	private static final String sqlUpdate =
			"update EVENT_QUEUE_ATTACHMENT \n" +
			"set CONTENT_BINARY = ? \n" +
			", HAS_BEEN_PURGED_IND = ? \n" +	
			"where EVENT_QUEUE_ID = ?";

	/**
	 * Prepares the update statement within the given transaction.
	 */
	QueueAttachmentBatchUpdater(TransactionManager tm)
	{
		this.tm = tm;
		try
		{
			PreparedStatement pstmt = getInsert();
			batchUpdate = new QueueAttachmentBatchUpdate(pstmt);
		}
		catch (SQLException ex)
		{
			// A failure to prepare the statement is rethrown so the updater is never
			// left without a batchUpdate.
			Debug.kcassert(true, ex);
			throw new IllegalStateException(ex);
		}
	}

	void cleanup()
	{
		Database.close(pstmtInsert);
	}

	void flush() throws SQLException
	{
		batchUpdate.flush();
	}

	void update(Long key) throws SQLException
	{
		batchUpdate.update(key);
	}

	private PreparedStatement getInsert() throws SQLException
	{
		// The statement is prepared once and reused; cleanup closes it.
		if (pstmtInsert == null)
		{
			pstmtInsert = tm.prepareStatement(sqlUpdate); 
		}
		return pstmtInsert;
	}

	class QueueAttachmentBatchUpdate extends ProfilerBatchUpdate
	{
		QueueAttachmentBatchUpdate(PreparedStatement ps)
		{
			super(ps);
		}

		@Override
		protected void setUp(PreparedStatement pstmt, Object obj) 
						throws SQLException
		{
			Long key = (Long)obj;
			// set all the variables
			pstmt.setBytes(1, null);
			pstmt.setString(2, "Y");
			pstmt.setLong(3, key.longValue());
		}

	}
}
