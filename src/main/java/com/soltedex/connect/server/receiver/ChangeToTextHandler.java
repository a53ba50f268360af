/*
 * Switches a replying customer's content preference when isApplicable accepts the reply and the
 * message has a context. It calls updateContentPref with 1 for the context customer and stamps the
 * message HANDLED. A subscription failure is escalated but still counts as handled. A match
 * without a context, or a message isApplicable rejects, returns 1 unstamped.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.logging.CRMError;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.subscriptions.CustMailProperties;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;
import com.soltedex.connect.common.sysparam.receiver.ChangeToTextFilter;

/**
 * A MessageReplyHandler that switches the content preference of the
 * replying customer to text.
 */
public final class ChangeToTextHandler extends EmailReplyHandler {

    /**
     * Reassigned on every handled call, so it only holds the object built for the most recent
     * message.
     */
    private CustMailProperties cmailProps = null;

    public ChangeToTextHandler() {
        Debug.MRV.println("constructor of ChangeToTextHandler");
        // This handler sets its own id and type in the constructor; handle copies them onto each
        // message it handles.
        setHandlerID(ReplyHandlerRow.CHANGE_TO_TEXT_HANDLER_ID);
        setHandleType( ReplyHandlerRow.CHANGETOTEXT );
       // Get filters from sys param ChangeToTextFilter
        synchronized (ChangeToTextFilter.getInstance()) {
            messageFilters = ChangeToTextFilter.getInstance().getFilters();
            ChangeToTextFilter.getInstance().registerImmutableCached();
        }
        Debug.MRV.println( "end of constructing of ChangeToTextHandler");
    }

    @Override
    public int handle(ReceiverMessage msg, TransactionManager cx) {

        Debug.MRVV.println( "Invoking change to text handler.");

        if ( this.isApplicable ( msg) ) {
            Debug.MRV.println( "Handled by change to text handler. " + msg.getMatchedString());

            // Without a context there is no customer id to update, so the message is left for
            // other handlers.
            if( msg.getContext() == null ) {
                Debug.MR.println( "ChangeToTextHandler: change to text detected, but no context found.");
                return 1;
            } else {
                try {

                    cmailProps = new CustMailProperties(cx);

                    cmailProps.updateContentPref(msg.getContextCustomerID(), 1) ;

                } catch ( SubscriptionMgrException e ) {
                    // The failure is escalated with code 1022, and the message is still stamped
                    // HANDLED and returns 3.
                    new CRMError ( 1022, "Change to text handler: ", e ).escalate() ;

                    msg.setHandlerID( getHandlerID() );
                    msg.setHandleType( getHandleType() );
                    msg.setHandleCode( ReplyHandlerRow.HANDLED );
                    return 3 ;
                }
            }

            msg.setHandlerID(getHandlerID());
            msg.setHandleType(getHandleType());
            msg.setHandleCode(ReplyHandlerRow.HANDLED);

            return 3;
        } else {
            return 1;
        }

    }

    /**
     * Gives a fixed label for this handler.
     */
    @Override
    public String getInfo () {
        return "Change to Text" ;
    }
}
