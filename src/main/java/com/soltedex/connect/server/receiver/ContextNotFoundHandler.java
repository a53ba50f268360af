/*
 * Handles replies whose context is missing or invalid. When NoContextFilter matches, the capture
 * groups name a customer, or a customer and a conversation title, to unsubscribe. Each outcome may
 * trigger a confirmation email back to the envelope sender, but only when SendCSRConfirmationEmail
 * is true. Once the context check fails, every path stamps the message HANDLED and returns 3. A
 * matched message is also marked non-redirectable, so the redirect override skips it.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.counter.DurableCounter;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.solritra.common.regexp.MatchResult;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.common.subscriptions.CustSubscription;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;
import com.soltedex.connect.common.sysparam.receiver.MailReceiverDomainName;
import com.soltedex.connect.common.sysparam.receiver.MailReceiverName;
import com.soltedex.connect.common.sysparam.receiver.NoContextFilter;
import com.soltedex.connect.common.sysparam.receiver.SendCSRConfirmationEmail;
import com.soltedex.connect.server.service.ReliableEmailAgent;

/**
 * A MessageReplyHandler for reply messages without a valid context; it
 * unsubscribes the customer named in a matching message.
 */
public final class ContextNotFoundHandler extends EmailReplyHandler {

	private DurableCounter unsubscribeCounter = ReceiverCounters.getInstance().getUnsubcribeCounter();
	private CustSubscription csubs = null;

    /**
     * These prefixes are put on confirmation subjects; getReturnSubject also searches for them to
     * spot a confirmation coming back.
     */
    private static final String SUCCESS = "Re: (success) ";
    private static final String FAILED = "Re: (failed) ";

	/**
	 * The filters are loaded from the NoContextFilter system parameter under its lock, in the same
	 * way as the other reply handlers.
	 */
	public ContextNotFoundHandler() {
		// Get filters from sys param NoContextFilter
		synchronized (NoContextFilter.getInstance()) {
			messageFilters = NoContextFilter.getInstance().getFilters();
			NoContextFilter.getInstance().registerImmutableCached();
		}
	}

	@Override
	public int handle(ReceiverMessage msg, TransactionManager cx) {

		MatchResult result;

		// A message with a valid context belongs to other handlers, so this returns 1 before any
		// matching.
		if ((msg.getContext() != null) && msg.getContext().isValid()) {
			Debug.MRVV.println("Exiting CNFH.handle() method:No msg context invalidity!");
			
			return 1;
		}

		Debug.MRV.println( "In CNFH.handle() " 
				+ (msg.getContext() == null?"MsgContext is null":"Context is Invalid" ));		

		// A message that does not match still falls through below and is stamped HANDLED with 3.
		if (this.isApplicable(msg)) {
			result = msg.getMatchResult();

			Debug.MRVV.println("In CNFH.handle(): Handled by No Context handler.");

			if (result != null) {

				// Set before the unsubscribe attempt, so redirect skips this message whether or
				// not the unsubscribe succeeds.
				msg.setRedirectable(false);

				try {

					// The branch depends on the reported group count. With two groups, group 1 is
					// the customer id; with three, groups 1 and 2 are the customer id and the
					// conversation title.
					if (result.groups() == 2) {  // customer id from the email

						// The counter goes up before the unsubscribe, so it counts attempts,
						// including ones that then throw.
						redirectCounter.incrementValue();

						csubs = new CustSubscription(cx);

						csubs.unsubscribe(result.group(1));
						Debug.MRV.println("Handled by No Context handler: " + msg.getMatchedString());
						sendConfirmMail(msg, true, "Successfully unsubscribed " + result.group(1) + " from all conversations! ");

					} else if (result.groups() == 3) {  // customerId and conv. title from the email
						redirectCounter.incrementValue();

						csubs = new CustSubscription(cx);

						// Both values are trimmed, so a match such as " 42 " and " News "
						// unsubscribes "42" from "News".
						csubs.unsubscribe(result.group(1).trim(), result.group(2).trim());
						Debug.MRV.println("Handled by No Context handler: " + msg.getMatchedString());
						sendConfirmMail(msg, true, "Successfully unsubscribed " + result.group(1) + " from " + result.group(2));
					} else {
						// the match has neither a customer nor a customer and conversation
						sendConfirmMail(msg, false, "Failed to unsubscribe customer! Reason: Could not find customer/conversation info!");
					}

				} catch (SubscriptionMgrException e) {
				    // The failure is escalated, and the sender is told the exception message
				    // before the message is stamped handled.
				    new CRMError(ErrorTypes.REPLY_HANDLER_FAILURE, "Context not found handler: ", e).escalate();
					sendConfirmMail(msg, false, "Failed to unsubscribe customer! \r\nReason: \r\n" + e.getMessage());

					msg.setHandlerID(getHandlerID());
					msg.setHandleType(getHandleType());
					msg.setHandleCode(ReplyHandlerRow.HANDLED);
					return 3;
				}
			}
		}

		// Reached after a successful unsubscribe, after a group-count failure, when the match
		// result is null, and when no filter matched.
		msg.setHandlerID(getHandlerID());
		msg.setHandleType(getHandleType());
		msg.setHandleCode(ReplyHandlerRow.HANDLED);

		return 3;
	}

    /**
     * A message gets passed on to the inherited redirect only while its redirectable flag is still
     * set.
     */
    @Override
    public void redirect( ReceiverMsgInterface msg ){
        Debug.MRVV.println( "Redirect Invalid context!");

        if ( msg.getRedirectable() ) {
            super.redirect(msg);
        }
    }

	/**
	 * The status flag picks the success or failure prefix; outMsg opens the body, followed by the
	 * full original message.
	 */
	private void sendConfirmMail(ReceiverMessage replyMsg, boolean status, String outMsg) {

        Debug.MRV.println( "Entering CNFH.sendConfirmMail () method" );
        boolean sendCSRConfirmationEmail = false ;

        // The flag is read fresh on every call, so changing the parameter takes effect without
        // rebuilding the handler.
        synchronized ( SendCSRConfirmationEmail.getInstance() ) {
            sendCSRConfirmationEmail
                = SendCSRConfirmationEmail.getInstance().getBoolean() ;
            SendCSRConfirmationEmail.getInstance().registerImmutableCached();
        }

        if ( !sendCSRConfirmationEmail ){
            Debug.MRV.println( "Returning from CNFH.sendConfirmMail () method without confirm mail" );
            return ;
        }

        VArray rcpts = new VArray();
        String rcpt = replyMsg.getEnvelopeSender();

        // With no envelope sender there is nobody to answer, so only an error line is written.
        if (rcpt == null) {

            Errors.println("Reply Message has no from envelope. \n" + replyMsg);
            return;
        }

        rcpts.addElement(rcpt);

        String returnSubject = this.getReturnSubject(replyMsg, status);

        // A null subject means the original had no subject or already carried a success or failure
        // prefix. Skipping these keeps a returned confirmation from getting a confirmation of its
        // own.
        if (returnSubject == null) {
            //indicates that duplicated unsubscribe.
            Debug.MR.println("Duplicated unsubscribe message: " + replyMsg.getSubject() );
            return;
        }

        String body = outMsg + "\r\n\r\n" +
                "Original message is: \r\n" + "**************************\r\n" +
                replyMsg.toString();

        // The sender address is built as name@domain from two system parameters read without the
        // cache.
        String sender = MailReceiverName.getInstance().getValueNoCache() + '@'
            + MailReceiverDomainName.getInstance().getValueNoCache();


        SimpleEmailMessage message = new SimpleEmailMessage();

        message.setRecipients(rcpts);
        message.setBody(body);
        message.setSender( sender );
        message.setSubject( returnSubject );

        Debug.MRVV.println("ConfirmMessage send to: " + rcpt);
        Debug.MRV.println("Exiting ContextNotFoundHandler.sendConfirmMail () method" );

        // A false result from the agent raises critical error 3027; the handler's return value
        // does not change.
        if (!ReliableEmailAgent.getInstance().send ( message) ) {
            new CRMError (3027,
                 "ContextNotFoundHandler.sendConfirmMail: can't create storage for unsubscrib confirmation mail. " ).escalateCritical() ;
        }

    }

	//this is called within the sendConfirmMail method, and returns the
	//Subject of a return email prefixed with either 'Re: (success)'
	//or 'Re: (failed)'.  Returns null if the subject is missing or
	//already carries one of these prefixes.
	private String getReturnSubject(ReceiverMessage msg, boolean status) {
		// For example, subject "Stop" with status true becomes "Re: (success) Stop". A subject
		// that already contains "Re: (failed) " or "Re: (success) " anywhere returns null.
		String subject = msg.getSubject();
		Debug.MRV.println("ContextNotFoundHandler.getReturnSubject" + subject);

		if (subject != null) {
			if ((subject.indexOf(FAILED) < 0) && (subject.indexOf(SUCCESS) < 0)) {
				subject = (status) ? SUCCESS + subject : FAILED + subject;
			} else {
				return null;
			}
		}

		return subject;
	}

}
