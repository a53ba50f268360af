/*
 * Creates or refreshes a fixed set of reply handler rows, each stored under a constant ID from
 * ReplyHandlerRow. create stores the user that becomes the creator of any newly made row, then
 * calls createHandlers. That method handles the NONE row itself and sends every other handler
 * through createRHRow. createRHRow looks a row up by ID, creates it only if it is missing,
 * overwrites its fields and saves it, so a rerun updates rows in place.
 */
package com.soltedex.connect.common.db.init;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.db.UserRow;

/**
 * Creates Reply Handlers for an installation 
 */
public class SeedReplyHandlers
{
	/**
	 * This is set by create before any row is made, so createHandlers must only be reached through
	 * create.
	 */
	UserRow user;
	
	/**
	 * Constructor
	 */
	public SeedReplyHandlers()
	{
	}
		
	/**
	 * Main routine to create handlers
	 */
	public void create(UserRow user)
	{
		this.user = user;
		Log.println("Creating Reply Handlers");
		createHandlers();
	}
	
	/**
	 * Each handler is found by its fixed ID (ReplyHandlerRow's *_HANDLER_ID) and updated in place,
	 * so rerunning does not duplicate them; the context not found handler takes over row 1.
	 */
	private void createHandlers()
	{
		// The NONE row gets only a name and status 1; unlike the other handlers, it has no class
		// name, order, type, scope or applyTo.
		ReplyHandlerRow rhRow = 
				(ReplyHandlerRow)ReplyHandlerTable.getInstance().getRow(ReplyHandlerRow.NONE);
		if (rhRow == null) {
			rhRow = (ReplyHandlerRow)ReplyHandlerTable.getInstance().createRow(user);
			rhRow.setID(ReplyHandlerRow.NONE);			
		}
		rhRow.setName("None");
		rhRow.setStatus(1);
		rhRow.update();
		
		// Create system reply handlers
		rhRow = createRHRow(ReplyHandlerRow.AUTO_REPLY_HANDLER_ID, 
								   	      "Email Auto Reply Handler",
								   	      "com.soltedex.connect.server.receiver.AutoReplyHandler",
								   	      ReplyHandlerRow.AUTO_REPLY_HANDLER_ORDER,
								   	      ReplyHandlerRow.AUTOREPLY,
								   	      ReplyHandlerRow.GLOBAL,
								          2);
		// createRHRow has already saved the row, so the archive directory needs a second update to
		// be stored; the same pattern follows for the challenge and spam handlers.
		rhRow.setArchiveDir("AutoReplies");
		rhRow.update();
		
		// Token based challenge reply handler 
		rhRow = createRHRow(ReplyHandlerRow.CHALLENGE_HANDLER_ID,
						   "Email Challenge Reply Handler",
						   "com.soltedex.connect.server.receiver.ChallengeReplyHandler",
						   ReplyHandlerRow.CHALLENGE_REPLY_HANDLER_ORDER,
						   ReplyHandlerRow.CHALLENGE,
						   ReplyHandlerRow.GLOBAL,
						   2);
		rhRow.setArchiveDir("ChallengeReplies");
		rhRow.update();
		
		// Email Spam Feedback loop reply handler
		rhRow = createRHRow(ReplyHandlerRow.SPAMFBL_HANDLER_ID,
						   "Email Spam FBL Reply Handler",
						   "com.soltedex.connect.server.receiver.SpamFBLReplyHandler",
						   ReplyHandlerRow.SPAMFBL_REPLY_HANDLER_ORDER,
						   ReplyHandlerRow.SPAMFBL,
						   ReplyHandlerRow.GLOBAL,
						   2);
		rhRow.setArchiveDir("SpamFBLReplies");
		rhRow.update();

		// Handlers that need no extra settings are complete after createRHRow returns; the
		// returned row is not used again.
		rhRow = createRHRow(ReplyHandlerRow.CUST_EMAIL_PROPERTIES_HANDLER_ID,
				"Cust Email Properties Handler",
				"com.soltedex.connect.server.receiver.CustEmailPropertiesHandler",
				ReplyHandlerRow.CUST_EMAIL_PROPERTIES_HANDLER_ORDER,
				ReplyHandlerRow.INTERNAL,
				ReplyHandlerRow.GLOBAL,
				2);

		rhRow = createRHRow(ReplyHandlerRow.CHANGE_TO_TEXT_HANDLER_ID,
		   	      "Email Change to Text Handler",
		   	      "com.soltedex.connect.server.receiver.ChangeToTextHandler",
		   	      ReplyHandlerRow.CHANGE_TO_TEXT_HANDLER_ORDER,
		   	      ReplyHandlerRow.CHANGETOTEXT,
		   	      ReplyHandlerRow.GLOBAL,
		          2);

		rhRow = createRHRow(ReplyHandlerRow.UNSUBSCRIBE_HANDLER_ID,
				"Email Unsubscribe Handler",
				"com.soltedex.connect.server.receiver.UnsubscribeHandler",
				ReplyHandlerRow.UNSUBSCRIBE_HANDLER_ORDER,
				ReplyHandlerRow.UNSUBSCRIBE,
				ReplyHandlerRow.GLOBAL,
				2);

		// This is the only handler seeded with MSGREPLY type and MESSAGE scope; all the others use
		// GLOBAL or INITIAL scope.
		rhRow = createRHRow(ReplyHandlerRow.ACTIVE_DBL_PERMISSION_HANDLER_ID,
				"Email Double Permissions Handler",
				"com.soltedex.connect.server.receiver.ActiveDblPermissionsHandler",
				ReplyHandlerRow.ACTIVE_DBL_PERMISSION_HANDLER_ORDER,
				ReplyHandlerRow.MSGREPLY,
				ReplyHandlerRow.MESSAGE,
				2);


		rhRow = createRHRow(ReplyHandlerRow.CONTEXT_NOT_FOUND_HANDLER_ID,
				   "Email Context Not Found Handler",
				   "com.soltedex.connect.server.receiver.ContextNotFoundHandler",
				   ReplyHandlerRow.CONTEXT_NOT_FOUND_HANDLER_ORDER,
				   ReplyHandlerRow.NOCONTEXT,
				   ReplyHandlerRow.GLOBAL,
				   2);

		// This is the only handler seeded with applyTo 1; the email-named handlers use 2 and the
		// SMS-named ones use 3.
		rhRow = createRHRow(ReplyHandlerRow.UNEXPECTED_REPLY_HANDLER_ID,
						   "Unexpected Reply Handler",
						   "com.soltedex.connect.server.receiver.UnexpectedReplyHandler",
						   ReplyHandlerRow.UNEXPECTED_REPLY_HANDLER_ORDER,
						   ReplyHandlerRow.UNEXPECTED,
						   ReplyHandlerRow.GLOBAL,
						   1);
		rhRow.setArchiveDir("UnexpectedReplies");
		// This is the only handler that is also marked archived, in addition to having an archive
		// directory.
		rhRow.setArchived(true);		
		rhRow.update();

		// Both bounce handlers use INITIAL scope instead of GLOBAL.
		rhRow = createRHRow(ReplyHandlerRow.TEMPORARY_BOUNCE_HANDLER_ID,
				   "Email Temporary Bounce Handler",
				   "com.soltedex.connect.server.receiver.TemporaryBounceHandler",
				   ReplyHandlerRow.TEMPORARY_BOUNCE_HANDLER_ORDER,
				   ReplyHandlerRow.TEMPBOUNCE,
				   ReplyHandlerRow.INITIAL,
				   2);

		rhRow = createRHRow(ReplyHandlerRow.PERSISTENT_BOUNCE_HANDLER_ID,
				   "Email Persistent Bounce Handler",
				   "com.soltedex.connect.server.receiver.PersistentBounceHandler",
				   ReplyHandlerRow.PERSISTENT_BOUNCE_HANDLER_ORDER,
				   ReplyHandlerRow.PERSISTBOUNCE,
				   ReplyHandlerRow.INITIAL,
				   2);

		rhRow = createRHRow(ReplyHandlerRow.SMS_CONTEXT_NOT_FOUND_HANDLER_ID,
				   "SMS Context Not Found Handler",
				   "com.soltedex.connect.server.receiver.SMSContextNotFoundHandler",
				   ReplyHandlerRow.SMS_CONTEXT_NOT_FOUND_HANDLER_ORDER,
				   ReplyHandlerRow.SMS_NOCONTEXT,
				   ReplyHandlerRow.GLOBAL,
				   3);

		rhRow = createRHRow(ReplyHandlerRow.SMS_PERSISTENT_BOUNCE_HANDLER_ID,
				   "SMS Persistent Bounce Handler",
				   "com.soltedex.connect.server.receiver.SMSPersistentBounceHandler",
				   ReplyHandlerRow.SMS_PERSISTENT_BOUNCE_HANDLER_ORDER,
				   ReplyHandlerRow.SMS_PERSISTBOUNCE,
				   ReplyHandlerRow.GLOBAL,
				   3);

		rhRow = createRHRow(ReplyHandlerRow.SMS_UNSUBSCRIBE_HANDLER_ID,
				   "SMS Unsubscribe Handler",
				   "com.soltedex.connect.server.receiver.SMSUnsubscribeHandler",
				   ReplyHandlerRow.SMS_UNSUBSCRIBE_HANDLER_ORDER,
				   ReplyHandlerRow.SMS_UNSUBSCRIBE,
				   ReplyHandlerRow.GLOBAL,
				   3);

	}
	
	/**
	 * Creates a Reply Handler Row with the given id, or updates the one with that id
	 * @param id - id of the handler
	 * @param name - name of the handler
	 * @param className - class name of the handler
	 * @param order - execution order if multiple handlers
	 * @param type - reply handler type
	 * @param scope - scope of the handler
	 * @param applyTo - channel the handler applies to
	 */
	private ReplyHandlerRow createRHRow(long id, 
											String name,
											String className,
											long   order,
											int    type,
											int    scope,
											int    applyTo)
	{
		// All six fields are overwritten even on an existing row, so edits made to them elsewhere
		// are reset on every run. The row is returned already saved so callers can set more fields
		// and update it again.
		ReplyHandlerRow rhRow = (ReplyHandlerRow)ReplyHandlerTable.getInstance().getRow(id);
		if (rhRow == null) {
			rhRow = (ReplyHandlerRow)ReplyHandlerTable.getInstance().createRow(this.user);
			rhRow.setID(id);
		}
		
		rhRow.setName(name);
		rhRow.setClassName(className);
		rhRow.setHandleOrder(order);
		rhRow.setHandleType(type);
		rhRow.setScope(scope);
		rhRow.setApplyTo(applyTo);
		rhRow.update();
		return rhRow;
	}
}
