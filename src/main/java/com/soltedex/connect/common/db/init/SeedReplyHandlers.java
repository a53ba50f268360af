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
		ReplyHandlerRow rhRow = 
				(ReplyHandlerRow)ReplyHandlerTable.getInstance().getRow(1L);
		if (rhRow == null) {
			rhRow = (ReplyHandlerRow)ReplyHandlerTable.getInstance().createRow(user);
			// Row 1 is the "None" placeholder and keeps its fixed ID so that references to ID 1
			// resolve.
			rhRow.setID(1L);			
		}
		rhRow.setName("None");
		rhRow.setStatus(1);
		rhRow.update();
		
		// Create system reply handlers
		rhRow = createRHRow(3L, 
								   	      "Email Auto Reply Handler",
								   	      "com.soltedex.connect.server.receiver.AutoReplyHandler",
								   	      200L,
								   	      3,
								   	      2,
								          2);
		// The archive directory is set after createRHRow, which costs a second update call.
		rhRow.setArchiveDir("AutoReplies");
		rhRow.update();
		
		// Token based challenge reply handler 
		rhRow = createRHRow(14L,
						   "Email Challenge Reply Handler",
						   "com.soltedex.connect.server.receiver.ChallengeReplyHandler",
						   250L,
						   14,
						   2,
						   2);
		rhRow.setArchiveDir("ChallengeReplies");
		rhRow.update();
		
		// Email Spam Feedback loop reply handler
		rhRow = createRHRow(15L,
						   "Email Spam FBL Reply Handler",
						   "com.soltedex.connect.server.receiver.SpamFBLReplyHandler",
						   3L,
						   15,
						   2,
						   2);
		rhRow.setArchiveDir("SpamFBLReplies");
		rhRow.update();

		// Handlers without extra settings rely on the update already made inside createRHRow.
		rhRow = createRHRow(8L,
				"Cust Email Properties Handler",
				"com.soltedex.connect.server.receiver.CustEmailPropertiesHandler",
				20L,
				9,
				2,
				2);

		rhRow = createRHRow(9L,
		   	      "Email Change to Text Handler",
		   	      "com.soltedex.connect.server.receiver.ChangeToTextHandler",
		   	      30L,
		   	      10,
		   	      2,
		          2);

		rhRow = createRHRow(6L,
				"Email Unsubscribe Handler",
				"com.soltedex.connect.server.receiver.UnsubscribeHandler",
				40L,
				6,
				2,
				2);

		rhRow = createRHRow(7L,
				"Email Double Permissions Handler",
				"com.soltedex.connect.server.receiver.ActiveDblPermissionsHandler",
				300L,
				8,
				3,
				2);


		rhRow = createRHRow(1L,
				   "Email Context Not Found Handler",
				   "com.soltedex.connect.server.receiver.ContextNotFoundHandler",
				   4L,
				   1,
				   2,
				   2);

		// The order value 100000 sorts this handler after the others; it is also the only handler
		// that has archiving turned on.
		rhRow = createRHRow(2L,
						   "Unexpected Reply Handler",
						   "com.soltedex.connect.server.receiver.UnexpectedReplyHandler",
						   100000L,
						   2,
						   2,
						   1);
		rhRow.setArchiveDir("UnexpectedReplies");
		rhRow.setArchived(true);		
		rhRow.update();

		rhRow = createRHRow(5L,
				   "Email Temporary Bounce Handler",
				   "com.soltedex.connect.server.receiver.TemporaryBounceHandler",
				   2L,
				   5,
				   1,
				   2);

		rhRow = createRHRow(4L,
				   "Email Persistent Bounce Handler",
				   "com.soltedex.connect.server.receiver.PersistentBounceHandler",
				   1L,
				   4,
				   1,
				   2);

		// applyTo 3 groups the SMS handlers, unlike the value 2 used by most email handlers.
		rhRow = createRHRow(11L,
				   "SMS Context Not Found Handler",
				   "com.soltedex.connect.server.receiver.SMSContextNotFoundHandler",
				   6L,
				   13,
				   2,
				   3);

		rhRow = createRHRow(10L,
				   "SMS Persistent Bounce Handler",
				   "com.soltedex.connect.server.receiver.SMSPersistentBounceHandler",
				   3L,
				   11,
				   2,
				   3);

		rhRow = createRHRow(12L,
				   "SMS Unsubscribe Handler",
				   "com.soltedex.connect.server.receiver.SMSUnsubscribeHandler",
				   5L,
				   12,
				   2,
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
