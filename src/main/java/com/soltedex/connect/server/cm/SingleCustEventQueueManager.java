/*
 * Polls, on a daemon thread, for single-customer events and for conversation subscribe and
 * unsubscribe requests, and turns each into a prepped instance of the interaction listening for
 * it. startup creates the one manager and starts its ManagerDaemon. Each pass of the daemon's loop
 * waits out any flush, sleeps to keep the configured poll interval, then handles up to 500 event
 * rows, then subscriptions, then unsubscriptions. The lookups return only valid interactions, and
 * when none qualify they mark the event as having no listener and escalate an error.
 * prepInteraction then recycles or creates an instance, saves it and hands it to InstanceManager
 * for prepping once the transaction commits.
 */
package com.soltedex.connect.server.cm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.Periodicity;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LongDictionary;
import com.soltedex.connect.server.lib.CRMThread;

/**
 *
 * This class is responsible for processing the Customer Events that came from Single Customer Manager.
 * It creates or recycles an instance for each listening interaction and starts prepping it.
 */
class SingleCustEventQueueManager extends CRMObject
{
	/**
	 * The single manager; it stays null until the first startup call.
	 */
	private static SingleCustEventQueueManager instance = null;
	private CRMThread thread = new ManagerDaemon();

	/**
	 * Synchronized so that concurrent callers cannot build two managers or start the daemon twice;
	 * every later call does nothing.
	 */
	static synchronized void startup()
	{
		if (instance == null)
		{
			instance = new SingleCustEventQueueManager();
			instance.thread.start();
		}
	}

	private SingleCustEventQueueManager()
	{
	}

	class ManagerDaemon extends CRMThread
	{
		@Override
		public void execute()
		{
			// Starting at 0 makes the first elapsed time huge, so the first pass polls without
			// sleeping.
			long lastRunTime = 0;

			while (true)
			{
				// Wait on flush
				ConversationManager.waitWhileFlushing();
				// Poll interval, at least one second
				long timeToWait = 1000 * Math.max(
					DeploymentConfig.getCurrent().getSingleCustomerPollInterval(), 1) 
					- (CRMTime.getCurrentMillis() - lastRunTime);
				// Only the rest of the interval is slept: with an interval of 5 seconds and 2000
				// ms since the last run, timeToWait is 3000 ms. A value of zero or less means the
				// previous pass already took longer than the interval, so polling starts at once.
				if (timeToWait > 0)
				{
					Util.sleepMs(timeToWait);
				}
				// Taken before the work, so the time spent handling this pass counts toward the
				// next interval.
				lastRunTime = CRMTime.getCurrentMillis();
				
				// At most 500 rows are fetched per pass; any rows beyond that are left for later
				// passes.
				VArray events = EventTable.getInstance().getSingleCustomerRows(500);
				if (Debug.CMV.isEnabled())
				{
					if (events.size() > 0)
					{
						Debug.CMV.println("SCE Process: NEW events = " + events.size());
					}
				}
				for (int i = 0; i < events.size(); i++)
				{
					EventRow er	= (EventRow) events.elementAt(i);
					Debug.CMV.println("SCE Process: Event: " + er.getBrief());
					
					VArray<InteractionRow> iqrs = getInteractions(er);
					// null while a flush is in progress
					if (iqrs == null)
					{
						continue;
					}
					for (int j = 0; j < iqrs.size(); j++)
					{
						prepInteraction(iqrs.elementAt(j));
					}
				}
				
				LongDictionary ld = EventQueueTable.getInstance().getSubscribeConversations();
				if (Debug.CMV.isEnabled())
				{
					if (ld.size() > 0)
					{
						Debug.CMV.println("SCE Process: NEW subscribtions = " + ld.size());
					}
				}
				long[] convID = ld.getElements();
				for (int i = 0; i < ld.size(); i++)
				{
					Debug.CMV.println("SCE Process: Subscribe: " + convID[i]);
					// 1 = subscribe event
					prepInteraction(getInteraction(convID[i], 1L));
				}

				ld = EventQueueTable.getInstance().getUnSubscribeConversations();
				if (Debug.CMV.isEnabled())
				{
					if (ld.size() > 0)
					{
						Debug.CMV.println("SCE Process: NEW unsubscriptions = " + ld.size());
					}
				}
				convID = ld.getElements();
				for (int i = 0; i < ld.size(); i++)
				{
					Debug.CMV.println("SCE Process: Unsubscribe: " + convID[i]);
					// 2 = unsubscribe event
					prepInteraction(getInteraction(convID[i], 2L));
				}
			}
		}

		/**
		 * A null interaction from a failed lookup or a flush is simply skipped, so callers can
		 * pass lookup results straight in.
		 */
		private void prepInteraction(InteractionRow ir)
		{
			if (ir == null)
			{
				return;
			}
			
			if (ir.isPaused())
			{
				Debug.CM.println("SCE Process: Cannot process event because interation is in a paused state " + ir.getBrief());
				return;
			}		
			
			// Reuse a recyclable instance if there is one
			InstanceQueueRow iqr = InstanceQueueTable.getInstance().getRecyclableInstance(ir);
			// A recyclable instance that InstanceManager is already prepping is left alone;
			// otherwise its due date is set to now so that it is retried immediately.
			if (iqr != null)
			{
				if (InstanceManager.isPrepping(iqr))
					return;
					
				// we need to try again now
				iqr.setNextDueDate(CRMTime.getCurrentDate());
				Debug.CMV.println("SCE Process: Recycle instance " + iqr.getBrief());
			}
			else
			{
				iqr= EventInteractionQueueManager.createInstanceQueueRow(ir);
				Debug.CMV.println("SCE Process: Create instance " + iqr.getBrief());
			}
			
			TransactionManager tm = Database.getDB().getTransactionManager();
			iqr.update(tm);
			// Paused is checked again here because the interaction row may have changed since the
			// check at the top of the method.
			if (InstanceManager.canPrep(iqr) && !ir.isPaused())
			{
				if (ir.getStatus() == InteractionRow.READY_FOR_LAUNCH)
				{
					ir.setStatus(InteractionRow.LAUNCHED);
					ir.update(tm);			
				}
															
				InstancePrepList list = new InstancePrepList();
				list.addInstanceRow(iqr);
				// Prepping starts only when commit returns true, so the prep handler is only given
				// an instance whose row and launch status were stored.
				if (tm.commit())
				{
					InstanceManager.startPrepping(list);
					Debug.CMV.println("SCE Process: Prepping " + ir.getBrief());
				}
			}
			else
			{
				if (ir.isPaused())
				{
					Debug.CM.println(" SCE process: Did not process event because Interaction is in a paused state: "
											+ ir.getBrief());
				}
				else
				{
					Debug.CM.println(" SCE Process: Service full: " + ir.getBrief());
				}
			}
			// Closed on both branches; when the instance cannot be prepped, no commit is issued in
			// this method.
			tm.close();		
		}

		/**
		 * Determines whether the interaction is processable
		 * 
		 */
		private final boolean isValid(InteractionRow ir)
		{
			// Valid means non-null, executable and repeating by days; the null check lets the
			// conversation lookup pass a missing interaction straight in.
			return (ir != null && ir.isExecutable() && ir.getPeriodicity().getType() == Periodicity.REPEAT_DAYS);
		}
		
		/**
		 *  Find the event listeners (interaction).
		 *  We ignore invalid interactions and return to the caller a valid interaction.
		 */
		private InteractionRow getInteraction(EventRow er)
		{
			if (ConversationManager.isFlushing())
			{
				return null;
			}
			
			VArray rows = new VArray();
			VArray campaigns = CampaignTable.getInstance().getRows(er);
			Debug.assertSkip(campaigns.size() <= 1, "Multiple campaigns are listening for event. " + er.getBrief());
				
			for (int i = 0; i < campaigns.size(); i++)
			{
				CampaignRow camp = (CampaignRow) campaigns.elementAt(i);
				// event interactions
				rows.append(camp.getInteractions(2));
			}
		
			// The first valid interaction wins; each later valid one is logged and ignored.
			InteractionRow firstValidRow = null;
			for (int i = 0; i < rows.size(); i++)
			{
				InteractionRow ir = (InteractionRow) rows.elementAt(i);
						
				if (isValid(ir))
				{
					if (firstValidRow == null)
					{
						firstValidRow = ir;
					}
					else
					{
						Errors.println("Ignoring multiple interactions for event. " + ir.getBrief());
					}						
				}
			}
			
			// The event is marked as having no listener, and an error is escalated, when no
			// campaign interaction qualifies.
			if (firstValidRow == null)
			{
				EventQueueTable.setNoListener(er);
				new CRMError(ErrorTypes.EVENT_WITHOUT_LISTENER, "event ID = " + er.getID()).escalate();
			}
				
			return firstValidRow; 		
		}		

		/**
		 *  Find the event listeners (interactions).
		 *  We ignore invalid interactions and return to the caller all valid interactions.
		 */
		private VArray<InteractionRow> getInteractions(EventRow er)
		{
			if (ConversationManager.isFlushing())
			{
				return null;
			}
			
			VArray rows = new VArray();
			VArray campaigns = CampaignTable.getInstance().getRows(er);
			Debug.assertSkip(campaigns.size() <= 1, "Multiple campaigns are listening for event. " + er.getBrief());
				
			for (int i = 0; i < campaigns.size(); i++)
			{
				CampaignRow camp = (CampaignRow) campaigns.elementAt(i);
				// event interactions
				rows.append(camp.getInteractions(2));
			}
		
			InteractionRow firstValidRow = null;
			VArray<InteractionRow> interactions = new VArray();
			for (int i = 0; i < rows.size(); i++)
			{
				InteractionRow ir = (InteractionRow) rows.elementAt(i);
						
				if (isValid(ir))
				{						
					// Every valid interaction is collected, unlike the single-result lookup above,
					// so one event can prep several interactions.
					interactions.addElement(ir);
					if (firstValidRow == null)
						firstValidRow = ir; 
				}
			}
			
			if (firstValidRow == null)
			{
				EventQueueTable.setNoListener(er);
				new CRMError(ErrorTypes.EVENT_WITHOUT_LISTENER, "event ID = " + er.getID()).escalate();
			}
				
			// When nothing qualifies this is an empty list rather than null, so the caller's loop
			// runs zero times; null is returned only during a flush.
			return interactions; 		
		}		

		
		/**
		 * Find interaction given conversation ID and event ID
		 * @param convId - conversation ID
		 * @param eventId - 1 for subscribe, 2 for unsubscribe
		 * @return the valid interaction, or null
		 */
		private InteractionRow getInteraction(long convId, long eventId)
		{
			if (ConversationManager.isFlushing())
			{
				return null;
			}
							
			InteractionRow ir = null;
			ConversationRow conv = 
				(ConversationRow)ConversationTable.getInstance().getRow(convId);
						
			if (conv != null)
			{
				// Any event ID other than 1 or 2 leaves ir null, which isValid rejects.
				if (eventId == 1L)
					ir = conv.getSubscribeInteraction();
				else if (eventId == 2L)
					ir = conv.getUnsubscribeInteraction();
			}
					
			// Also catches a conversation that was not found, which is then marked as having no
			// listener for this event ID.
			if (!isValid(ir))
			{ 
				EventQueueTable.setNoListener(convId, eventId);
				new CRMError(ErrorTypes.EVENT_WITHOUT_LISTENER, "event id = " + eventId + 
					"conversation id = " + convId ).escalate();
				return null;
			}
				
			return ir;
		}
	}	
}
