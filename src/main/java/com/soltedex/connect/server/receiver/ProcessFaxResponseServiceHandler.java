/*
 * Writes the status of a stored fax response to its matching CUSTOMER_QUEUE row. handle takes one
 * FaxResponseMessage from the storage, runs the update in its own transaction and then removes the
 * storage; an empty storage is removed with no update. The single instance is created eagerly, and
 * compare orders ReplyHandler objects by handle order.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.storage.Storage;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ProcessFaxResponseServiceHandler extends CRMObject implements Compare
{
	private static ProcessFaxResponseServiceHandler instance = new ProcessFaxResponseServiceHandler();
	
	private ProcessFaxResponseServiceHandler()
	{
	}

	public static ProcessFaxResponseServiceHandler getInstance()
	{
		return instance;
	}

	public int compare(Object h1, Object h2)
	{
		ReplyHandler rh1 = (ReplyHandler) h1;
		ReplyHandler rh2 = (ReplyHandler) h2;

		// Ascending by handle order: orders 2 and 5 give -1, equal orders give 0.
		return rh1.getHandleOrder() == rh2.getHandleOrder() ? 0 : (rh1.getHandleOrder() < rh2.getHandleOrder() ? -1 : 1);
	}

	public void handle(Storage request)
	{
		Debug.FSV.println("ProcessFaxResponseServiceHandler.handle() starting");

		FaxResponseMessage msg = (FaxResponseMessage)request.getNextObject();

		if (msg == null)
		{
			request.stopReading();
			request.getStorageManager().removeStorage(request);
			return;
		}

		// Create Transaction Manager
		TransactionManager tm = null;

		try
		{
			tm = Database.getDB().getTransactionManager();
			updateCustomerQueueStatus(tm, msg);
			request.stopReading();
			// The storage is removed only after the update returns normally; an SQLException is
			// handled inside it, but any RuntimeException skips the removal.
			request.getStorageManager().removeStorage(request);
			
		}
		finally
		{
			if (tm != null) // may be null if exception getting TM
			{
				try { tm.close(); } catch (Exception e) { Debug.FS.println(e); }
			}
		}

		Debug.FSV.println("ProcessFaxResponseServiceHandler.handle() ending");
	}

	//================================================================================
	private void updateCustomerQueueStatus(TransactionManager tm, FaxResponseMessage entry)
	{
		String query = 
			"update CUSTOMER_QUEUE " + 
			"   set STATUS_CODE\t= ? " +
			" where CUSTOMER_ID\t= ? " +
			"   and INSTANCE_ID\t= ? " +
			"   and EVENT_QUEUE_ID = ?";

		PreparedStatement pstmt = null;
		
		try
		{
			pstmt = tm.prepareStatement(query);
			pstmt.setInt(1, entry.getStatus());
			pstmt.setLong(2, entry.getMessageContext().getCustomerId());
			pstmt.setLong(3, entry.getMessageContext().getInstanceId());
			pstmt.setLong(4, entry.getMessageContext().getEventQueueId());
			
			int cRows = pstmt.executeUpdate();
			// A row count other than one is only logged and the commit still runs, so zero matched
			// rows does not count as an error.
			if (cRows != 1)
				Debug.FS.println("CustQ row not found: " + entry);
			
			tm.commit();
		}
		catch (SQLException ex)
		{
			// On failure the statement is released before the rollback; yieldStatement in finally
			// still runs on every path.
			tm.handleException(ex);
			tm.releaseStatement(pstmt);
			tm.rollback();
		}
		finally
		{
			tm.yieldStatement(pstmt);
		}	
	}
	
}
