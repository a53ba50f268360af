package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.InstanceLogRow;
import com.soltedex.connect.common.db.InstanceLogTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.TQPrepLogRow;
import com.soltedex.connect.common.db.TQPrepLogTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.LongHashtable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Records the progress of a prep or execution run in the prep log and instance log tables. The
 * restart record tells the caller whether an earlier prep for the same event queue was interrupted
 * or finished.
 */
public class TQLogger extends CRMObject
{
	//Class Variables
	private VArray			vInstances;			//declared as VArray to make it more general.
	private VArray			prepLogs;			// declared as Varray to hold multiple logrows
	private VArray			instanceLogs;		// declared as Varray to hold multiple logrows
	private	LongHashtable	lhPrep;
	private ArrayList<Long>	prepHistory;		// instance ID of each counted row since the checkpoint before the last, in counting order
	private int				historyMark;		// size of prepHistory at the last checkpoint
	private TQPrepLogRow	restartLog;

	private long			eventQueueID;
	private long			totalCount;
	private	boolean			fetchExtendedCustInfo;
	private boolean			logging;

	public TQLogger( TQPrepSetup tqs ) throws SQLException
	{
		vInstances		= null;
		prepLogs		= null;
		instanceLogs	= null;
		lhPrep			= null;
		restartLog		= null;
		eventQueueID	= 0;
		totalCount		= 0;
		fetchExtendedCustInfo = false;
		logging			= true;

		vInstances		= tqs.getInstances();
		eventQueueID	= tqs.getEventQueueID();
		prepLogs		= new VArray();
		instanceLogs	= new VArray();

		// Single-customer runs write no log rows; every insert, update and completion method
		// returns early or only commits.
		logging = !tqs.isSingleCustomer();
		//keep a separate count per instance when several instances are prepped together
		if ( vInstances.size() > 1 )
		{
			lhPrep = new LongHashtable();
			prepHistory = new ArrayList<Long>();

			for ( int i=0; i < vInstances.size(); i++ )
			{
				InstanceQueueRow ir = tqs.getInstance( i );
				lhPrep.put( ir.getID(), new Long( 0 ) );
			}
		}

		// Must run after logging is set, because it reads no restart record when logging is off.
		getFirstPrepLogRecord();
	}

	/**
	 * The execution setup has one instance, so prepLogs stays null. Only the single-instance
	 * update and completion methods may be used with this constructor.
	 */
	public TQLogger( TQExecutionSetup tqs ) throws SQLException
	{
		vInstances		= new VArray();
		vInstances.addElement( tqs.getInstance() );

		prepLogs		= null;					// not used
		instanceLogs	= new VArray();

		fetchExtendedCustInfo = tqs.fetchExtendedCustInfo();

		logging = !tqs.isSingleCustomer();
	}

	final long getEventQueueID()
	{
		return( eventQueueID );
	}

	final long getLastCustomer()
	{
		return( restartLog == null ? 0 : restartLog.getLastCustomerID() );
	}

	final long getTrialSeed()
	{
		return( restartLog == null ? 0 : restartLog.getTrialSeed() );
	}

	final Date getUpdateDate()
	{
		return( restartLog == null ? null : restartLog.getUpdateDate() );
	}

	final boolean wasPrepping()
	{
		// Status 1 is written when a prep starts and 2 when it completes. A missing restart record
		// counts as neither.
		return( restartLog == null ? false : restartLog.getStatus() == TQPrepLogRow.PREPPING );
	}

	final boolean wasCompleted()
	{
		return( restartLog == null ? false : restartLog.getStatus() == TQPrepLogRow.COMPLETED );
	}

	final boolean noRestartRecord()
	{
		return( restartLog == null );
	}

	final void incrementCount()
	{
		totalCount++;
	}

	final void incrementCount( long instanceID )
	{
		incrementCount();

		if ( vInstances.size() > 1 )
		{
			// Throws if instanceID was not one of the instances registered in the constructor.
			Long prepCount = new Long( ((Long)lhPrep.get( instanceID )).longValue() + 1 );
			lhPrep.put( instanceID, prepCount );
			prepHistory.add( new Long( instanceID ) );
		}
	}

/**
 * Rolls the counts back to the previous batch boundary.
 * @param	batchSize	The no. of rows committed per batch
 */
	public final void rollbackCount( int batchSize )
	{
		// Rounds the total down to the last multiple of batchSize. If it is already on a boundary,
		// a whole batch is removed instead: with batchSize 100, 250 becomes 200 and 200 becomes
		// 100. batchSize must not be zero.
		long removed = totalCount;
		if ( totalCount%batchSize == 0 )
			totalCount -= batchSize;
		else
			totalCount -= totalCount%batchSize;
		removed -= totalCount;

		if ( vInstances.size() <= 1 )
			return;

		// The rows removed from the total are the most recently counted ones, so each is taken
		// back from the instance it was counted for and the per-instance counts add up to the total.
		for ( long n = 0 ; n < removed && !prepHistory.isEmpty() ; n++ )
		{
			Long id = prepHistory.remove( prepHistory.size() - 1 );
			long prepCount = (Long)lhPrep.get( id.longValue() );
			lhPrep.put( id.longValue(), new Long( prepCount - 1 ) );
		}
		historyMark = Math.min( historyMark, prepHistory.size() );
	}

	public long getCount()
	{
		return( totalCount );
	}

	public long getCount( long instanceID )
	{
		if ( vInstances.size() > 1 )
			return( ((Long)lhPrep.get( instanceID )).longValue() );
		else
			return( totalCount );
	}

	void insertLog( TransactionManager tmInsert, String sql )
	{
		if ( !logging )
			return;

		insertInstanceLog( tmInsert, sql );
		tmInsert.commit();
	}

	void insertLog( TransactionManager tmInsert, String sql, long randSeed )
	{
		if ( !logging )
			return;

		TQPrepLogRow plr = null;

		for ( int i=0; i < vInstances.size(); i++ )
		{
			InstanceQueueRow iqr = (InstanceQueueRow)vInstances.elementAt( i );

			//reuse the restart record when resuming a prep, otherwise create one
			if ( wasPrepping() )
				plr = TQPrepLogTable.getInstance().getRow( iqr, eventQueueID );
			else
				plr = TQPrepLogTable.getInstance().createRow( iqr, eventQueueID );

			plr.setTrialSeed( randSeed );
			plr.setStatus( TQPrepLogRow.PREPPING );
			prepLogs.addElement( plr );

			// The instance log and the prep log row for each instance are added in the same order,
			// so index i in both lists refers to the same instance.
			insertInstanceLog( tmInsert, iqr, sql );
			plr.update( tmInsert );
		}

		// One commit covers all instances, so their start records are written together.
		tmInsert.commit();
	}

	private void insertInstanceLog( TransactionManager tmInsert, String sql )
	{
		//create an instance logrow for the current instance
		InstanceQueueRow iqr = (InstanceQueueRow)vInstances.firstElement();
		InstanceLogRow ilr = InstanceLogTable.getInstance().getLastExecutionRow( iqr );
		long attemptNumber = 1;

		if ( ilr != null )
		{
			// A previous execution with no end date did not finish. It is closed now, before a new
			// attempt is logged.
			if ( ilr.getEndDate() == null )
			{
				//close the previous log record if it was left without an ending date
				ilr.setEndDate( CRMTime.getCurrentDate() );
				ilr.update( tmInsert );
			}

			attemptNumber = ilr.getAttemptNumber() + 1;
		}

		//create a new logrow
		ilr = iqr.createLogRow();
		ilr.setLogType( 2 );
		ilr.setAttemptNumber( attemptNumber );
		ilr.setStartDate( CRMTime.getCurrentDate() );
		ilr.setExtraCustInfo( fetchExtendedCustInfo );

		// The SQL text is stored only on the first attempt; retries leave it empty.
		if ( attemptNumber == 1 )
			ilr.setSQLStatement( sql );

		instanceLogs.addElement( ilr );
		ilr.update( tmInsert );
	}

	private void insertInstanceLog( TransactionManager tmInsert, InstanceQueueRow iqr, String sql )
	{
		InstanceLogRow ilr = null;
		long attemptNumber = 1;

		// if last prep exists and failed, give it an end date if needed and update attempt number
		if ( wasPrepping() )
		{
			ilr = InstanceLogTable.getInstance().getLastPrepRow( iqr );

			if ( ilr != null )
			{
				attemptNumber = ilr.getAttemptNumber() + 1;

				if ( ilr.getEndDate() == null )
					ilr.setEndDate( CRMTime.getCurrentDate() );
				
				ilr.update( tmInsert );

				// wait a second before creating the next log record
				Util.sleepMs( 1000 );
			}
		}

		// create a new logrow
		ilr = iqr.createLogRow();
		ilr.setLogType( 1 );
		ilr.setAttemptNumber( attemptNumber );
		ilr.setStartDate( CRMTime.getCurrentDate() );

		if ( attemptNumber == 1 )
			ilr.setSQLStatement( sql );

		instanceLogs.addElement( ilr );
		ilr.update( tmInsert );
	}

	public void updateLog( TransactionManager tmInsert, long customerID )
	{
		if ( logging )
		{
			// Iterates over instanceLogs but indexes prepLogs too, relying on both lists having
			// been filled together by the prep insertLog.
			for ( int i=0; i < instanceLogs.size(); i++ )
			{
				TQPrepLogRow plr = (TQPrepLogRow)prepLogs.elementAt( i );
				plr.setLastCustomerID( customerID );
				plr.setRowsInserted( getCount( plr.getInstanceID() ) );
				plr.update( tmInsert );

				InstanceLogRow ilr = (InstanceLogRow)instanceLogs.elementAt( i );
				ilr.setCustomerCount( getCount( ilr.getInstanceID( ) ) );
				ilr.update( tmInsert );
			}
		}

		// A rollback takes back at most one batch, so only the rows since the checkpoint before
		// this one are kept.
		if ( prepHistory != null )
		{
			prepHistory.subList( 0, historyMark ).clear();
			historyMark = prepHistory.size();
		}

		// Commits even when logging is off, so the caller's transaction still ends.
		tmInsert.commit();
	}

	public void updateLog( TransactionManager tmInsert )
	{
		if ( !logging )
			return;

		InstanceLogRow ilr = (InstanceLogRow)instanceLogs.firstElement();

		ilr.setCustomerCount( getCount() );
		ilr.update( tmInsert );

		tmInsert.commit();
	}

	public void prepComplete( TransactionManager tmInsert )
	{
		if ( logging )
		{
			for ( int i=0; i < instanceLogs.size(); i++ )
			{
				TQPrepLogRow plr = (TQPrepLogRow)prepLogs.elementAt( i );
				plr.setStatus( TQPrepLogRow.COMPLETED );
				plr.setRowsInserted( getCount( plr.getInstanceID() ) );
				plr.update( tmInsert );

				InstanceLogRow ilr = (InstanceLogRow)instanceLogs.elementAt( i );
				ilr.setCustomerCount( getCount( ilr.getInstanceID() ) );
				ilr.setEndDate( CRMTime.getCurrentDate() );
				ilr.update( tmInsert );
			}
		}

		tmInsert.commit();
	}

	public void prepAborted( TransactionManager tmInsert )
	{
		if ( !logging )
			return;
		
		for ( int i=0; i < instanceLogs.size(); i++ )
		{
			InstanceLogRow ilr = (InstanceLogRow)instanceLogs.elementAt( i );
			ilr.setCustomerCount( getCount( ilr.getInstanceID() ) );
			ilr.setEndDate( CRMTime.getCurrentDate() );
			ilr.update( tmInsert );
		}

		tmInsert.commit();
	}

	public void executeComplete( TransactionManager tmInsert )
	{
		if ( !logging )
			return;

		InstanceLogRow ilr = (InstanceLogRow)instanceLogs.firstElement();

		if ( ilr != null )
		{
			ilr.setCustomerCount( getCount() );
			ilr.setEndDate( CRMTime.getCurrentDate() );
			ilr.update( tmInsert );
		}

		tmInsert.commit();
	}

	/**
	 * An aborted execution is recorded exactly like a completed one: a customer count and an end
	 * date.
	 */
	public void executeAborted( TransactionManager tmInsert )
	{
		executeComplete( tmInsert );
	}

	private void getFirstPrepLogRecord()
	{
		if ( !logging )
			return;

		InstanceQueueRow iqr = (InstanceQueueRow)vInstances.firstElement();

		restartLog = TQPrepLogTable.getInstance().getRow( iqr, eventQueueID );
	}
}
