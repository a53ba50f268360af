/*
 * Saves the reply's x-mailer header and envelope sender on the context customer through
 * CustMailProperties. It returns 2 after a successful update. It returns 1 when both values are
 * null, or when the update throws and the error has been escalated.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.logging.CRMError;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.subscriptions.CustMailProperties;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;

/**
 * A MessageReplyHandler that takes the x-mailer header and the envelope sender
 * from the message and stores them with the customer
 */
public final class CustEmailPropertiesHandler extends EmailReplyHandler {

    private CustMailProperties cmprops = null;

    private static String MAILTO_KEYWORD = "mailto:" ;

    @Override
    public int handle ( ReceiverMessage msg , TransactionManager cx ){
        String xmailer = msg.getHeaderFieldValue("x-mailer") ;
        String email = msg.getEnvelopeSender();

        Debug.MRVV.println("CustEmailPropertiesHandler--email: " + email );

        // Either value may be null on its own; both are still passed to the update, and only both
        // missing skips it.
        if ( xmailer == null && email == null ) return 1 ;

        try {

            cmprops = new CustMailProperties( cx ) ;

            cmprops.updateXMailerAndActiveEmailAddress( msg.getContextCustomerID(), xmailer, email) ;

            Debug.MRV.println( "Handled by CustEmailPropertiesHandler." + email+ xmailer);
            return 2 ;

		} catch ( SubscriptionMgrException ex ) {
            // The error is escalated with code 1022 and the instance, customer and event-queue
            // ids; the method then returns 1.
            new CRMError ( 1022, "Customer Email Properties Handler: "
				+ " Instance: " + msg.getContextInstanceID()
				+ " Customer: " + msg.getContextCustomerID()
				+ " Event: "	+ msg.getContextEventQueueID()  ,
				ex ).escalate();
        }

        return 1;


    }

}
