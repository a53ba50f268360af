package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.DBTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Base for table purge jobs. A subclass fills query, qArgs, vDML, dArgs, log and jobString, then
 * calls performPurge(), which deletes matching rows in batches and records progress in the log
 * row.
 */
public abstract class PurgeModule extends CRMObject
{
	/**
	*** Batch size used as the fetch size of the purge query and as the number
	*** of rows processed before performing updateLog() (which does commit/rollback).
	**/

	private static int batchSize = 250;

	protected String  query      = null;
	protected VArray  qArgs      = null;
	protected VArray  vDML       = null;
	protected VArray  dArgs      = null;
	protected VArray  dArgValues = null;
	protected PHRow   log        = null;
	protected int     keys       = 0;
	protected int     swapDMLKey = 0;
	protected long    rows        = 0;
	protected long    rowsInitial = 0;
	protected long    startTime  = 0;
	protected String  swapDML    = null;
	protected String  jobString  = null;
	protected String  phase      = "";
	protected boolean lastcall   = true;

	// Method to clear the purge module state for a new job, timed from now
	public void reset()
	{
		query      = null;
		qArgs      = null;
		vDML       = new VArray();
		dArgs      = new VArray();
		dArgValues = null;
		log        = null;
		keys       = 0;
		swapDMLKey = 0;
		rows       = 0;
		rowsInitial= 0;
		startTime  = CRMTime.getCurrentMillis();
		swapDML    = null;
		jobString  = null;
		phase      = "";
		lastcall   = true;
	}

	public long getRows() // All purge modules must know how many rows were deleted
	{
		return rows;
	}

	public abstract int  start();
	public abstract long process(PurgeScheduleRow psr);

	/**
	 * Posts the message to the current thread's status when that thread is a CRMThread, and always
	 * to the DBM status.
	 */
	protected void updateStatus(String msg)
	{
		Thread thcurr = Thread.currentThread();
		if (thcurr instanceof CRMThread) {
			CRMThread crmthread = (CRMThread)thcurr;
			crmthread.updateStatus(msg);
		}

		DBManager.updateDBMStatus(msg);
	}

	/**
	 * Matches only DML text that contains this exact lower-case phrase.
	 */
	protected boolean isSmppMsgIdStatement(VArray vDML, int index)	{
		return (((String)vDML.elementAt(index)).contains("delete from SMPP_MSG_ID"));
	}


	/**
	 * The query and the deletes run on separate transaction managers. This lets commits on tm
	 * happen while the result set on tmQuery is still being read.
	 */
	protected void performPurge()
	{
		TransactionManager tmQuery = null;
		TransactionManager tm      = null;
		PreparedStatement  psQuery = null;
		PreparedStatement  ps      = null;
		VArray             vps     = null;
		DBTable            dbRow   = null;
		ResultSet rs = null;
		try
		{
			tmQuery = Database.getDB().getTransactionManager();
			tm      = Database.getDB().getTransactionManager();

			// set the rowsInitial to whatever is currently in the log, if anything (e.g. if this is a restart)
			rowsInitial = log.getPurgeCount();

			if (Debug.DBMVV.isEnabled())
			{
				Debug.DBMVV.println("Purge Start: " + jobString + phase);
				Debug.DBMVV.println(query);
			}

			// uses query and qArgs vectors to construct a query
			psQuery = tmQuery.prepareStatement(query);
			// fetch the result set in batches
			psQuery.setFetchSize(batchSize);

			// JDBC parameters are 1-based, so qArgs element i binds to parameter i+1. Dates are
			// converted to Timestamp so the time of day is kept.
			for (int i = 0; i < qArgs.size(); i++)
			{
				Object qArg = qArgs.elementAt(i);
				if (qArg instanceof Long)
				{
					psQuery.setLong(i+1,((Long)qArg).longValue());
				}
				else if (qArg instanceof Date)
				{
					Date dArg = (Date)qArg;
					Timestamp ts = new Timestamp(dArg.getTime());
					psQuery.setTimestamp(i+1, ts);
				}
				else
				{
					psQuery.setObject(i+1,qArg);
				}
			}
			vps    = getPreparedStatements(tm);

			rs = psQuery.executeQuery();
			dbRow = new DBTable(rs);// get a "Bean proxy" for this query's resultset
			dArgValues = new VArray();
			while(dbRow.next())
			{

				// vDML and dArgs are set up by the subclass
				for (int i=0; i<vps.size(); i++)
				{

					ps = (PreparedStatement) vps.elementAt(i);
					// Every statement except the last, and except SMPP_MSG_ID deletes, binds all
					// dArgs columns. Those two cases bind only the columns from index "keys"
					// onward, renumbered from 1. For example, with keys=2 and 5 dArgs, parameters
					// 1 to 3 get columns 2 to 4.
					if(i != vps.size() - 1 && !isSmppMsgIdStatement(vDML, i)){
						for (int j=0; j<dArgs.size(); j++)
						{        // Construct the data value args
							// For this database type the column's SQL type is passed as well.
							if (Database.getType() == Database.DB2){
								ps.setObject(j+1,
										dbRow.getObject((String)dArgs.elementAt(j)),
										dbRow.getType((String)dArgs.elementAt(j)));
							}else{
								ps.setObject(j+1,
										dbRow.getObject((String)dArgs.elementAt(j)));
							}
							// Keep list of the bound values
							dArgValues.addElement(dbRow.getObject((String)dArgs.elementAt(j)));
						}
					}else{
						// the last statement and SMPP_MSG_ID statements skip the first "keys" args
						for (int j=keys; j<dArgs.size(); j++)
						{        // Construct the data value args
							if (Database.getType() == Database.DB2){
								ps.setObject(j-keys+1, dbRow.getObject((String)dArgs.elementAt(j)),
										dbRow.getType((String)dArgs.elementAt(j)));
							}else{
								ps.setObject(j-keys+1, dbRow.getObject((String)dArgs.elementAt(j)));
							}
							// Keep list of the bound values
							dArgValues.addElement(dbRow.getObject((String)dArgs.elementAt(j)));
						}
					}
					// Add the updated ps with parameters to the batch
					ps.addBatch();

				} // for each DML statement
				rows++;
				DBManager.incrementRowsPurged();
				// Flush this batch of purge records/updates each time a full batch has been collected
				long rem = 0;
				// With batchSize 250, the batch is flushed at rows 250, 500 and so on. A false
				// result stops the job without the final updateLog call, so the log is not marked
				// complete.
				if ((rows % batchSize) == rem)
				{
					// Stop purging if the batch could not be flushed
					if (!updateLog(tm, vps, false))
					{
						return;
					}
				}
			} // while still rows to check
			// Flush the last rows (if any) not caught by the modulo op in the above while loop
			updateLog(tm, vps, lastcall);
		}
		catch(SQLException ex)
		{
			// Flush the rows batched before the failure
			if (vps != null)
			{
				updateLog(tm, vps, false);
			}
			tmQuery.handleException(ex).escalate();
			Errors.println(ex.toString());
		}
		finally
		{
			// rs and psQuery belong to tmQuery, so they are released before tmQuery is closed.
			if (tmQuery != null)
			{
				Database.close(rs);
				tmQuery.yieldStatement(psQuery);
				tmQuery.close();
				tmQuery = null;
			}
			if (tm != null)
			{
				tm.close();
				tm = null;
			}
		}
	}

	protected VArray getPreparedStatements(TransactionManager tm) throws SQLException
	{
		VArray vps = new VArray(10);
		String DML;
		for(int i=0;i<vDML.size();i++)
		{
			DML = (String)vDML.elementAt(i);
			if (Debug.DBMVV.isEnabled()) Debug.DBMVV.println("Statement " + i + ": " + DML);
			PreparedStatement ps = tm.prepareStatement(DML);
			vps.addElement(ps);
		}
		return vps;
	}

	/**
	 * Runs every pending batch, stores the cumulative count and commits, all on tm. Returns false
	 * once tm has an error.
	 */
	protected boolean updateLog(TransactionManager tm, VArray vps, boolean done)
	{
		PreparedStatement ps = null;
		try
		{
			// Execute the current batch
			for (int i=0; i<vps.size(); i++)
			{
				ps = (PreparedStatement) vps.elementAt(i);
				try
				{
					ps.executeBatch();
				}
				catch(SQLException ex)
				{
					// SQL warnings raised by executeBatch are logged and the remaining statements
					// still run. Any other SQLException rolls back the whole batch.
					if (!Database.isSqlWarning(ex))
					{
						throw ex;
					}
					Debug.DBM.println(jobString+" : "+"SQL warning during executeBatch() ignored: "+ex.toString());
				}
			}
			// Store the initial row count plus the rows purged so far in the PH log
			log.setPurgeCount(rowsInitial + rows);
			log.update(tm);
			tm.commit();
		}
		catch(SQLException ex)
		{
			tm.rollback();
			Errors.println(ex, "PURGE error:");
			// 3002: unique constraint violation
			if (Database.getErrorType(ex) == ErrorTypes.DB_UNIQUE_KEY_VIOLATION)
			{
				// Only the rows in the current batch are lost. If rows is an exact multiple, the
				// whole batch of 250 was skipped. For example, rows=600 reports 100 skipped and
				// rows=500 reports 250. rows is not decreased, so the stored count includes the
				// skipped rows.
				long skipped   = rows % batchSize;
				Errors.println(ex, this.toString());
				Errors.println(jobString + ": PK Violation!  Skipping " + (skipped == 0 ? batchSize : skipped) + " records");
			}
			else
			{
				tm.handleException(ex).escalate();
				Errors.println(jobString + ": " + ex.toString());
			}
		}
		finally
		{
			// if last call, log final purge count
			if (done)
			{
				Debug.DBM.println("Purge   End: " + jobString + "; " +
						"rows=" + rows + ", " +
						"time(ms)= " + String.valueOf(CRMTime.getCurrentMillis()-startTime)
				);
				// mark the purge log entry complete
				log.setStatus(PHRow.PURGED);
				log.update(tm);
				tm.commit();
			}
		}
		return !tm.hasError();
	}

} // PurgeModule
