package com.soltedex.connect.server.cm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.db.AbortTQException;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventInterQueueRow;
import com.soltedex.connect.common.db.EventInterQueueTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.TQPrepLogTable;
import com.soltedex.connect.common.db.TargetingQuery;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.TransientTQException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

/**
 * This is the Service Request Handler for preparing Instances.
 * <p>Features:<br>
 * 1) Decouples the prepping of the Instances from the main Conversation Management
 * thread.<br>
 * 2) Preps and updates the DB with the results of the prepping<br>
 * 3) Supports prepping of multiple instances to multiple segments if the list passed in has
 * multiple rows<br>
 * 4) Supports recycling of instances<br>
 * 
 * <p>The Service Handler does -<br>
 * Accepts an InstancePrepList. <br>
 * Preps the Instances for this interaction 
 * (creates a TargetingQuery object and preps it using the doPrep method)<br>
 * Updates the Instance to record the fact that the interaction has been prepped.
 * 
 * <p>Supports flushing of Instances being prepped. Look at the places where tqsInPrep and preppingList are used.
 * See putTqInPrep, removeTqFromPrep and abortPrep methods.
 *
 * This Request Handler is reentrant. It can be called to prep multiple lists concurrently.
 */
public class InstancePrepServiceHandler extends CRMObject
	implements ServiceHandler
{
	/**
	 * handle is called by the ServiceManager
	 * @param req is always of type InstancePrepList.
	 */
	@Override
	public void handle(ServiceRequest req)
	{
		// The cast assumes the ServiceManager only routes InstancePrepList requests here; any
		// other request type throws ClassCastException.
		InstancePrepList prepList = (InstancePrepList) req;
		if (ConversationManager.isFlushing())
		{
			Debug.CM.println(" Prep Handler: dropping request. System Flush in progress.");
			// A dropped request still has to leave the prepping list, or the Conversation Manager
			// would treat its instances as in prep and never schedule them again.
			removeFromPrepList(prepList);
			return;
		}
		Debug.CMV.println("Prep Handler: "+prepList.getInfo()); 
		
		
		// Prep first and then set the status, so errors can be reported correctly.
		
		
		// Create the targeting query
		TargetingQuery tq;
		
		VArray instanceRows = prepList.getInstanceRows();

		// With several rows, one TargetingQuery covers all of them; a single row is prepped with
		// its event queue ID instead. An empty row list fails at firstElement.
		if (instanceRows.size() > 1)
		{
			tq = new TargetingQuery(instanceRows);
		}
		else
		{
			InstanceQueueRow iqr = (InstanceQueueRow) instanceRows.firstElement();
			tq = new TargetingQuery(iqr, prepList.getEventQueueID());
		}
		
		// Prepping happens before any status write, so that the status written reflects whether
		// the prep succeeded, aborted or failed.
		int prepResult = doPrep(tq, prepList);

		InteractionRow interRow = prepList.getInteraction();
		// trial interaction
		if (interRow.getType() == 1)
		{
			// Trial interactions hold the campaign's trial-busy flag during prep; it is cleared
			// here whatever the prep result, aborts included.
			CampaignRow campaign = interRow.getCampaign();
			campaign.setTrialBusy(false);
			// ---------------------
			// IT IS IMPERATIVE THAT WE COMMIT CHANGES AT THIS POINT 
			// ---------------------
			campaign.update();
		}

		// setStatus is retried with no limit and no delay until its commit succeeds, so a commit
		// that never succeeds keeps this thread here forever.
		while (!setStatus(tq, prepList, prepResult))
		{
			// Try again.
		}
		
		// Rows leave the prepping list only after their status is committed, so the Conversation
		// Manager cannot pick up an instance whose DB status is still stale.
		removeFromPrepList(prepList);
		tq.close();
	}

	private static int PREP_SUCCEEDED = 0;
	private static int PREP_ABORTED =1;
	private static int PREP_FAILED = 2;
	

	/*
	 * Preps the instance.
	 * Returns 0 if successful, 1 if aborted and 2 if failed
	 */
	private int doPrep(TargetingQuery tq, InstancePrepList prepList)
	{
		
		// Register the TQ as prepping
		if (!putTqInPrep(tq, prepList))
		{
			// Not registered because a flush started or the instance is no longer in the prep
			// list; setStatus treats an abort as writing nothing.
			return PREP_ABORTED;
		}

		// RuntimeExceptions are retried twice, sleeping the configured number of seconds between
		// tries; the third one fails the prep. Typed TQ exceptions are never retried.
		int tryCount = 0;
		while (true)
		{
			try
			{
				tq.prep();
				long timeTakenToPrep = tq.getPrepEndDate().getTime() - tq.getPrepStartDate().getTime();
				Debug.CM.println("Prep Handler: Time taken to prep:  " + timeTakenToPrep + 
					" milliseconds, prepList: " + prepList.getInstanceIdStringList());
				Debug.CMV.println("Prep Handler: Prepped  "+prepList.getInfo());
				// Every exit from this loop deregisters the TQ, which abortPrep needs in order to
				// stop waiting.
				removeTqFromPrep(tq);
				return PREP_SUCCEEDED;
			}
			catch (AbortTQException ex)
			{
				Debug.CM.println(" Prep Handler: aborting request. System Flush in progress.");
				removeTqFromPrep(tq);
				return PREP_ABORTED;
			}
			catch (BadTQException ex)
			{
				// Doesn't make sense to retry if the data is corrupt
				prepList.escalatePrepFailure(ex);
				removeTqFromPrep(tq);
				return PREP_FAILED;
			}
			catch (TransientTQException ex)
			{
				// Dont know what this is so for now we just fail this prep
				Debug.kcassert(false);
				removeTqFromPrep(tq);
				return PREP_FAILED;
			}
			catch (RuntimeException ex)
			{
				// tryCount 1 and 2 retry; the third RuntimeException escalates and fails.
				tryCount++;
				// Retry a couple of times on strange error conditions
				if (tryCount <= 2)
				{
					Errors.println(ex, "Prep failure in try # " + tryCount 
						+ " for " + prepList.getInfo());
					// Wait the configured time between retries
					Util.sleepMs((DeploymentConfig.getCurrent().getInstancePrepFailureSleepTime()) * 1000);
				}
				else
				{
					prepList.escalatePrepFailure(ex);
					removeTqFromPrep(tq);
					return PREP_FAILED;
				}
			}
		}
	}
	
	/*
	 * Updates the Instance's status based on the prep result.
	 */
	private boolean setStatus(TargetingQuery tq, 
		InstancePrepList prepList, int prepResult)
	{
		// An aborted prep writes nothing, so the instances stay in their DB state and can be
		// prepped again after the flush.
		if (prepResult == PREP_ABORTED)
		{
			return true;
		}
		
		//create a trans mgr
		TransactionManager tm =	Database.getDB().getTransactionManager();

		VArray instanceRows = prepList.getInstanceRows();
		
		long eventQueueID = prepList.getEventQueueID();
		
		// All row updates, the event-queue flags, the prep-log deletions and the interaction
		// failure status share one transaction, so they commit or fail together.
		for (int i=0; i < instanceRows.size(); i++)
		{
			InstanceQueueRow iqr = (InstanceQueueRow) instanceRows.elementAt(i);
			if (prepResult == PREP_FAILED)
			{
					// Mark the instance as failed
					iqr.setStatus(InstanceQueueRow.DISABLED_DURING_PREP);
			}
			else
			{
				if (iqr.isRecyclable())
				{
					// A recyclable row is re-read from the DB so that a DELETED status written
					// while prepping was under way is not overwritten.
					iqr = (InstanceQueueRow)
						InstanceQueueTable.getInstance().getRow(iqr.getID());
					// Update the status if we didn't go to DELETED state in the meantime
					if (iqr.getStatus() != InstanceQueueRow.EXECUTING)
						iqr.setStatus(InstanceQueueRow.EXECUTABLE);
					// Update the pending to true so that we can try to deliver old messages
					iqr.setPending(true);
				}
				else
				{
					InteractionRow inter = iqr.getInteraction();
					// manual sending mode waits for QC
					if (inter.getMsgSendingMode() == 3)
						iqr.setStatus(InstanceQueueRow.READY_FOR_EXPORT);
					else
						iqr.setStatus(InstanceQueueRow.EXECUTABLE);
					// If this instance has come from Event Queue, then flag it as prepped.
					if (eventQueueID != 0)
					{
						EventInterQueueRow eiq = EventInterQueueTable.getInstance().getRow(iqr, eventQueueID);
						if (eiq != null)
						{
							eiq.setStatus(EventInterQueueRow.HANDLED);
							eiq.update(tm);
						}
					}
				}	
			}
			iqr.update(tm);
			Debug.CMV.println("Prep Handler: Updating Instance. " + iqr.getBrief());
			// The prep-log entry is removed in the same transaction as the status change, so a
			// committed status never leaves a stale log row behind.
			TQPrepLogTable.getInstance().deleteRow(tm, iqr, eventQueueID);
		}
		if (prepResult == PREP_FAILED)
		{
			// A failed prep also marks the whole interaction, not only its instances.
			InteractionRow interRow = prepList.getInteraction();
			interRow.setStatus(6);
			interRow.update(tm);
		}

		try
		{
			// Returns false when the commit fails, which makes handle retry the whole method; the
			// transaction is closed either way.
			return tm.commit();
		}
		finally
		{
			tm.close();
		}
	}

	/******************* CODE TO FLUSH PREPPING INSTANCES ***************************/
	/**
	 * The array of TargetingQueries currently in prepping.
	 */
	private static VArray tqsInPrep = new VArray();

	/*
	 * Registers a TQ as prepping, unless a flush is in progress or the
	 * instance is no longer in the prep list.
	 */
	private static boolean putTqInPrep(TargetingQuery tq, InstancePrepList prepList)
	{
		// The flush check and the add happen under the same lock that abortPrep holds, so no TQ
		// can register after abortPrep has taken its snapshot.
		synchronized (tqsInPrep)
		{
			
			if (ConversationManager.isFlushing() || !isInPrepList(prepList.getFirstInstanceRow()))
			{
				return false;
			}
			tqsInPrep.addElement(tq);
			return true;
		}
	}

	/**
	 * Called when the prep of a TQ is finished.
	 */
	private static void removeTqFromPrep(TargetingQuery tq)
	{
		synchronized (tqsInPrep)
		{
			tqsInPrep.removeElement(tq);
			// Wakes abortPrep, which waits on this monitor until tqsInPrep is empty.
			tqsInPrep.notifyAll();
		}
	}
	

	/* tell all running TargetingQueries to abortPrep and wait for them
	 * to finish dying.
	 * This method may not return for a while. Therefore the caller should not
	 * have any sync locks when calling this method or it may deadlock.
	 */
	static void abortPrep()
	{
		// Must be called only while flushing, otherwise new TQs could keep registering during the
		// wait.
		Debug.kcassert(ConversationManager.isFlushing(), "Must be flushing to abort Prepping");
		synchronized (tqsInPrep)
		{
			int i;
			for (i = 0; i < tqsInPrep.size(); i++)
			{
				((TargetingQuery) tqsInPrep.elementAt(i)).abortPrep();
			}

			// give the threads a chance to die.
			if (i != 0)
			{
				// tqsInPrep.wait releases the lock, so prep threads can enter removeTqFromPrep and
				// deregister.
				waitPrep(10);
			}
			// wait for them to die for longer...
			i = 1;
			while (tqsInPrep.size() != 0)
			{
				Log.println(
					"Abort waiting for "
						+ tqsInPrep.size()
						+ " prepping instances to abort");
				// The wait grows by 10 seconds on each pass and is capped at 300 seconds: 10, 20,
				// 30 seconds and so on up to 300.
				waitPrep(Math.min(300, 10 * i));
				i++;
			}
			//If any elements are still in the prep list lets clear them.
			if (preppingList.size() != 0)
			{
				Log.println("Abort removing " + preppingList.size() + " instances from prep list");
			}
			removeAllFromPrepList();
		}
	}

	private static final void waitPrep(int seconds)
	{
		try
		{
			// Must be called while holding the tqsInPrep monitor, or wait throws
			// IllegalMonitorStateException. An interrupt just ends the wait early.
			tqsInPrep.wait(seconds * 1000);
		}
		catch (InterruptedException ex)
		{
		}
	}

	/******************* CODE TO KEEP TRACK OF INSTANCES ***************************/
	/**
	 * This is a list of all Instances that are being prepped. The Conversation Manager
	 * checks this data structure to decide whether to prep an instance or not.
	 */
	private static VArray preppingList = new VArray();

	/* (non javadoc)
	 * Adding to the prep list is locked out while a flush is happening.
	 */
	static boolean addToPrepList(InstancePrepList prepList)
	{
		// This flush check is made outside the lock, so a flush starting right after it does not
		// stop the merge; abortPrep later clears the list.
		if (ConversationManager.isFlushing())
		{
			return false;
		}
		synchronized (preppingList)
		{
				preppingList.merge(prepList.getInstanceRows());
		}
		return true;
	}

	/**
	 * Called when prepping finished. The DB is updated to reflect the status
	 * so we can safely remove it and it will not get prepped again.
	 */
	private static void removeFromPrepList(InstancePrepList prepList)
	{
		synchronized (preppingList)
		{
			for (int i = 0; i < prepList.getInstanceRows().size(); i++)
				preppingList.removeElement(prepList.getInstanceRows().elementAt(i));
		}
	}
	
	private static void removeAllFromPrepList()
	{
		synchronized (preppingList)
		{
			preppingList.removeAllElements();
		}
	}
	
	/**
	 * Used by Conversation Manager to determine if we need to prep an instance
	 * or not.
	 */
	static boolean isInPrepList(InstanceQueueRow iqr)
	{
		synchronized (preppingList)
		{
			// Membership uses the row's equals, so a row object read afresh from the DB matches
			// only if equals compares identity fields.
			return (preppingList.contains(iqr)); 
		}
	}
}
