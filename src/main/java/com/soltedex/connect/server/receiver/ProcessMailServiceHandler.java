/*
 * Processes one stored message per call to handle. An unsubscribe device message goes to
 * UnsubscribePluginHandler in its own committed transaction. Any other message runs through reply
 * handlers drawn from four lists, sorted by handle order, until one returns 3. The initial and
 * global lists are loaded once in the constructor. handle loads the message and company lists into
 * instance fields, which handleMessage then reads. After a commit the storage is removed, a
 * profiler log entry may be written, and bounced mail may queue an event for the interaction's
 * bounce campaign. If the commit fails, the storage is returned with unfetchStorage.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.DBRowExistsException;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.InteractionToReplyHandlerRow;
import com.soltedex.connect.common.db.InteractionToReplyHandlerTable;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.KcFile;
import com.soltedex.connect.common.sysparam.profiler.ProfilingEnabled;
import com.soltedex.connect.common.sysparam.receiver.UnprocessedMessagesArchiveDir;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.logger.Logger;
import com.soltedex.connect.server.logger.ReplyLogEntry;
import com.soltedex.connect.server.storage.Storage;

import java.util.Date;

public class ProcessMailServiceHandler extends CRMObject implements Compare // MailProcessor ServiceHandler
{
	/**
	 * Created lazily in the synchronized getInstance.
	 */
	private static ProcessMailServiceHandler instance = null;

	/**
	 * Per-message handler lists; handle replaces them for each message before handleMessage reads
	 * them.
	 */
	private VArray msgHandlers = null;

	private VArray companyHandlers = null;

	private VArray globalHandlers = null;

	private VArray initialHandlers = null;

	/**
	 * Read once when the singleton is built; used to archive a message whose handler throws.
	 */
	private String archiveDir = UnprocessedMessagesArchiveDir.getInstance().getValueNoCache();

	static synchronized ProcessMailServiceHandler getInstance()
	{
		if (instance == null)
		{
			instance = new ProcessMailServiceHandler();
		}
		return instance;
	}

	private ProcessMailServiceHandler()
	{

		initialHandlers = ReplyHandler.getInitialHandlers(2);
		globalHandlers = ReplyHandler.getGlobalHandlers(2);

		// A null or empty initial or global list is escalated as an error, but construction still
		// completes.
		if (initialHandlers == null || initialHandlers.size() == 0)
			new CRMError (3030, "Mail Receiver: no Initial Reply Handlers found.").escalate();
		if (globalHandlers == null || globalHandlers.size() == 0)
			new CRMError(3030, "Mail Receiver: no Global Reply Handlers found.").escalate();

	}


	/**
	 * Returns -1 only when a handler throws a RuntimeException, after archiving the message text;
	 * every other path returns 1, including a message whose handle code is already 3. The loop
	 * checks the handle code again before each handler and stops when a handler returns 3 or the
	 * list runs out.
	 */
	public int handleMessage(TransactionManager tm, ReceiverMessage msg)
	{
		int result = 1; // default
		int retval = 0;

		if(msg.getHandleCode() != 3)
		{
			// sort the handlers
			VArray allHandlers = new VArray();

			allHandlers.append(initialHandlers);
			allHandlers.append(globalHandlers);

			if(msgHandlers != null && msgHandlers.size() != 0)
				allHandlers.append(msgHandlers);
			if(companyHandlers != null && companyHandlers.size() != 0)
				allHandlers.append(companyHandlers);

			// Sorted with this object's compare, so a handler with order 10 runs before one with
			// order 20, whichever list it came from.
			allHandlers.sort(this, true);
			printOrder("Sorted...", allHandlers);

			retval = 1; // if there are no handlers

			int index = 0;
			do{
				if(msg.getHandleCode() == 3)
				{
					retval = 1;
					break;
				}
				else if(index >= allHandlers.size())
				{
					retval = 1;
					break;
				}
				else
				{

					ReplyHandler handler = (ReplyHandler) allHandlers.elementAt(index++);


					// Null entries are skipped, and the loop goes on to the next index.
					if(handler != null)
					{
						Debug.MRVV.println("Mail Processor checking handler " + handler.getInfo());

						try {
							result = handler.process(msg, tm);
						}
						catch(RuntimeException ex)
						{
							// archive returns null on failure, which marks the message as not
							// archived; the escalated error carries the file name either way.
							String filename = KcFile.archive(msg.toString(), archiveDir);
							msg.setArchived(filename != null);
							new CRMError(2013, "filename=" + filename, ex).escalateError();
							retval = -1;
							return retval;
						}

						if(result == 3){
							Debug.MRV.println("Handled-- Cust: " + msg.getContextCustomerID() + " Inst: " + msg.getContextInstanceID() + " Event: " + msg.getContextEventQueueID()  + " handler: " + msg.getHandlerID() +  " Key: " + msg.getMatchedString());
							retval = 1;
							break;
						}
					}
				}
			} while(true);
		}
		return 1;
	}



	public void handle(Storage request)
	{

		Debug.MRVV.println("ProcessMailServiceHandler starting");

		CRMThread thread = CRMThread.current( );

		Object obj = request.getNextObject();
		// instanceof is false for null, so an empty storage falls to the else branch and is
		// removed there.
		if(obj instanceof UnsubscribeDeviceMessage)
		{
			UnsubscribeDeviceMessage unsubscribe = (UnsubscribeDeviceMessage)obj;

			TransactionManager tm = Database.getDB().getTransactionManager();

			Debug.MRVV.println("received plugin unsubscribe storage : " + unsubscribe.getDeviceTokenId() + " " + unsubscribe.getClassname());
			UnsubscribePluginHandler unsubscribeHandler = new UnsubscribePluginHandler();

			unsubscribeHandler.handle(unsubscribe, tm);
			tm.commit();
			tm.close();

			Debug.MRVV.println("finished plugin unsubscribe handling: " + unsubscribe.getDeviceTokenId() + " " + unsubscribe.getClassname());

			//notify the mail processor of what changed
			MailProcessor.incrementMessagesProcessed();

			request.stopReading( );
			request.getStorageManager().removeStorage(request);

		}
		else
		{
			ReceiverMessage msg = (ReceiverMessage) obj;
			if(msg == null)
			{
				request.stopReading( );
				request.getStorageManager( ).removeStorage( request );
				return;
			}

			// Loaded before the processed check, so these fields are refreshed even for a storage
			// that was already processed.
			msgHandlers = ReplyHandler.getMessageHandlers(msg.getContextInstanceID());
			companyHandlers = ReplyHandler.getCompanyHandlers(msg.getContextInstanceID(), 2);


			if(msgHandlers == null || msgHandlers.size() == 0)
				Debug.MRVV.println("Mail Receiver: no Message Reply Handlers found.");
			if(companyHandlers == null || companyHandlers.size() == 0)
				Debug.MRVV.println("Mail Receiver: no Company Reply Handlers found.");


			thread.updateStatus("Examining message");

			int result = 1;
			Debug.MRVV.println("Processing reply mails.");
			boolean isCommitted = false;

			ReplyLogEntry logEntry = null;
			int handleMsgResult = 0;
			boolean logToProfiler = true;

			// if it has not been processed yet, run the handlers and commit
			if(!request.isProcessed())
			{
				// Create Transaction Manager
				TransactionManager tm = Database.getDB().getTransactionManager();

				// print verbose
				printOrder("Initial", initialHandlers);
				// printOrder returns at once unless verbose output is on.
				printOrder("Globals", globalHandlers);
				printOrder("Message", msgHandlers);
				printOrder("Company", companyHandlers);

				// Handle message
				handleMsgResult = handleMessage(tm, msg);

				// On -1 the storage is aborted permanently and the transaction rolled back; the
				// processed flag is not written and no logging or bounce handling follows.
				if (handleMsgResult == -1)
				{
					request.abortPermanently();
					tm.rollback();
					tm.close();

					//notify the mail processor of what changed
					MailProcessor.incrementMessagesProcessed();

					return;
				}
				// The processed flag is written in the same transaction as the handlers' changes,
				// so both are committed together or rolled back together.
				request.updateProcessed(tm, 1);

				// Profiling is skipped when it is disabled or the handler ID is 1. With profiling
				// on, a null log entry rolls everything back, which leaves isCommitted false and
				// sends the storage back through unfetchStorage.
				logToProfiler = logToProfiler(msg);
				if (logToProfiler)
				{
					logEntry = Logger.getInstance().createMailProcessorLogEntry();
				}

				if ( (logEntry == null) && (logToProfiler))
				{
					tm.rollback();
				}
				else
				{
					isCommitted = tm.commit();
				}
				tm.close();
			}
			else
			{
				// An already processed storage counts as committed, but logEntry stays null, so no
				// log is written and bounce handling is skipped.
				isCommitted = true;
			}

		if(isCommitted)
			{
				// Success
				if (logToProfiler && logEntry != null)
				{
					if (msg.custAlreadyUnsubscribed)
					{
						logEntry.setCustAlreadyUnsubscribed(true);
					}

					logEntry.setMessageContext(msg.getContext());
					logEntry.setReason(msg.getMatchedString());
                    logEntry.setMsgDlvryStatus(msg.getBouncedError());
                    logEntry.setDateTimeReplied(msg.getDateReplied());
                    logEntry.setReplyHandlerID(msg.getHandlerID());
					logEntry.setReplyType(msg.getHandleType());

					// assertSkip reports an invalid entry; the check below keeps that entry out of
					// the log.
					Debug.assertSkip(logEntry.isValid() , "Log entry invalid: " + logEntry);
					if (logEntry.isValid())
					{
						Logger.getInstance().putMailProcessorLog(logEntry);
					}

				}

				thread.updateStatus("Requesting deletion");
				//notify the mail processor of what changed
				MailProcessor.incrementMessagesProcessed();


				// The storage is removed before bounce handling, so the early returns below do not
				// leave it queued.
				request.stopReading( );
				request.getStorageManager( ).removeStorage( request );


				// check for bounced mail
				if(logEntry != null)
				{
					InteractionRow interactionRow = (InteractionRow)InteractionTable.getInstance().getRow(logEntry.getInteractionID());
					InstanceQueueRow instance = (InstanceQueueRow)InstanceQueueTable.getInstance().getRow(logEntry.getInstanceID());

					ReplyHandlerRow row = ReplyHandlerTable.getInstance().getReplyHandlerByCompanyHandle(
							logEntry.getReplyType(), logEntry.getCompanyID());

					// Looks up the link between the company's reply handler for this reply type
					// and the instance's interaction; it is null when either the handler row or
					// the instance is missing.
					InteractionToReplyHandlerRow interRH  = (row != null && instance != null)
							? InteractionToReplyHandlerTable.getInstance().getInteractionToReplyHandler(
									row.getID(), instance.getInteractionID())
							: null;

					// An event is queued only when the interaction has a nonzero bounce campaign
					// ID and that link is active.
					if(interactionRow != null && instance != null &&
							interactionRow.getBounceEtCampaignID() != 0 && interRH != null &&
							interRH.getStatus() == InteractionToReplyHandlerRow.STATUS_ACTIVE)
					{
						CustSubscriptionRow subscription =  CustSubscriptionTable.getInstance().getCustSubscription(
								logEntry.getConversationID(), msg.getContextCustomerID());

						// Skips customers with no subscription, customers already unsubscribed,
						// and inactive subscriptions, unless the reply itself is an unsubscribe.
						if(subscription == null || logEntry.isCustAlreadyUnsubscribed() ||
									(!subscription.isStatusActive() && !logEntry.isUnsubscribeReply()) )
						{

							Debug.MRV.println("Customer with id=" + msg.getContextCustomerID() + " is not subscribed to the conversation with id="
										+ logEntry.getConversationID() + ".");
							Debug.MRV.println("Event queue row not inserted.");

							return;
						}

						Debug.MRV.println("Creating event queue row for this bounced mail");
						CampaignRow campaignETBounce = (CampaignRow)CampaignTable.getInstance().getRow(interactionRow.getBounceEtCampaignID());
						if (campaignETBounce == null)
						{
							Debug.MRV.println("Bounce ET Campaign does not exist");
							return;
						}
						else
						{
							// check that the campaign contains at least one executable interaction
							VArray interactions = campaignETBounce.getInteractions(2);
							InteractionRow interaction;
							boolean invalidInteraction = true;
							// A campaign with an empty interaction list, or with only null or
							// non-executable interactions, gets no event.
							for(int i = 0; i < interactions.size(); i++)
							{
								interaction = (InteractionRow)interactions.elementAt(i);
								if(interaction != null && interaction.isExecutable())
								{
									invalidInteraction = false;
									break;
								}
							}
							if(invalidInteraction)
							{
								Debug.MR.println("ET Bounce Campaign '" + campaignETBounce.getName() +
										"' for interaction with id="+ interactionRow.getID() +
										 " does not have any executable interaction");
								return;
							}
						}

						// The new event points at the bounce campaign's event, has status NEW and
						// takes effect now.
						EventQueueRow event = (EventQueueRow)EventQueueTable.getInstance().createRow();
						event.setCustomerID(logEntry.getCustomerID());
						event.setConversationID(logEntry.getConversationID());
						event.setEventID(campaignETBounce.getEventID());
						event.setStatus(EventQueueRow.NEW);
						event.setEffectiveDate(new Date());

						TransactionManager tm = Database.getDB().getTransactionManager();
					    try {
					    	event.insert(tm);
					    	tm.commit();
					    	tm.close();
					    	Debug.MRV.println("Event queue row created for bounced email");
					    }catch (DBRowExistsException de) {
					    	Errors.println("Event already exists: " + event.toString());
					    	tm.rollback();
					    	tm.close();
					    }

					}
					else
					{
						Debug.MRVV.println("Interaction does not have an associated Bounce ET Campaign. " +
								"interactionId: " + logEntry.getInteractionID() + ", instanceId: " + logEntry.getInstanceID());
					}
				}
				//log entry is null
				else
				{
					Debug.MRV.println("Log entry is null");
				}
			}
			else
			{
				// Failure
				request.getStorageManager( ).unfetchStorage( request );
			}
		}
		return;
	}


	/**
	 * Same ascending handle-order comparison that allHandlers.sort uses in handleMessage.
	 */
	public int compare(Object h1, Object h2)
	{
		ReplyHandler rh1 = (ReplyHandler) h1;
		ReplyHandler rh2 = (ReplyHandler) h2;

		return rh1.getHandleOrder() == rh2.getHandleOrder() ? 0 : (rh1.getHandleOrder() < rh2.getHandleOrder() ? -1 : 1);
	}

	private  boolean logToProfiler(ReceiverMessage msg)
	{
		// Handler ID 1 is excluded from profiling even when profiling is enabled.
		return (ProfilingEnabled.getInstance().getBoolean() && msg.getHandlerID() != 1L);
	}

	private void printOrder(String desc, VArray list)
	{
		// Prints only in verbose mode; a null list is skipped, and every element must be a
		// ReplyHandler.
		if(!Debug.MRVV.verbose) return;
		if(list == null) return;
		Debug.MRVV.println(desc);
		for(int i=0; i < list.size(); i++)
		{
			ReplyHandler handler = (ReplyHandler) list.elementAt(i);
			Debug.MRVV.println(handler.getHandlerID() + " Order: " + handler.getHandleOrder());
		}
	}

}
