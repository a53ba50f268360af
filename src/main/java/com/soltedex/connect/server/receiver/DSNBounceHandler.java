/*
 * Recognizes delivery status notification bounces and tags each matching message with a reply
 * handler. The constructor sets the persistent-bounce handler ID and type as defaults, and it
 * turns on archiving when the ArchiveBounces parameter is true. handle() passes detection to a
 * DSNBounce subclass whose counter hook updates the shared failed and permanent-bounce counters.
 * If the message then has a valid context, handle() writes the handler ID, type and HANDLED code
 * onto it. It uses the temporary-bounce values instead when the DSN action failed but not
 * permanently.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.counter.DurableCounter;
import com.solritra.smtp.receiver.DSNBounce;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.receiver.ArchiveBounces;

public final class DSNBounceHandler extends EmailReplyHandler
{
    /**
     * Each counter is fetched once, when the handler is constructed, from the ReceiverCounters
     * singleton.
     */
    DurableCounter dsnAllCounter = ReceiverCounters.getInstance().getDSNAllBounceCounter();
    DurableCounter dsnFailedCounter = ReceiverCounters.getInstance().getDSNFailedBounceCounter();
    DurableCounter permBounceCounter = ReceiverCounters.getInstance().getPermBounceCounter();

    // Failed but not permanent DSN bounces get handler 5 instead of the default
    protected long getHandlerID(ReceiverMessage msg) {
        if (msg.getDSNActionFailed() && !msg.getDSNPermanentFailure()) {
            return ReplyHandlerRow.TEMPORARY_BOUNCE_HANDLER_ID;
        }
        return getHandlerID();
    }

    /**
     * Uses the same condition as getHandlerID(ReceiverMessage), so the handle type always matches
     * the chosen handler ID.
     */
    protected int getHandleType(ReceiverMessage msg) {
        if (msg.getDSNActionFailed() && !msg.getDSNPermanentFailure()) {
            return ReplyHandlerRow.TEMPBOUNCE;
        }
        return getHandleType();
    }
    
    public DSNBounceHandler()
  	{
    		Debug.MRV.println("Constructor of DSNBounceHandler");
    		
    		// These defaults are what the no-argument getters return, and so what permanent or
    		// non-failed DSN bounces receive.
    		setHandlerID(ReplyHandlerRow.PERSISTENT_BOUNCE_HANDLER_ID);
    		setHandleType(ReplyHandlerRow.PERSISTBOUNCE);

            boolean archive = false;
  	    	// Reading the value and registering it happen under one lock on the parameter
  	    	// instance, so no other code that locks the same instance can run between the two
  	    	// calls.
  	    	synchronized(ArchiveBounces.getInstance())
  	    	{	
  	    		archive = ArchiveBounces.getInstance().getBoolean();
  	    		ArchiveBounces.getInstance().registerImmutableCached();
  	    	}
  	    	if (archive)
  	    	{
  	    		setArchiving(true, "ArchiveDSNBounces");
  	    	}
  	    	
	        Debug.MRV.println("End of constructing of DSNBounceHandler");
  	}

    public int handle(ReceiverMessage msg, TransactionManager tm)
    {
        if (isApplicable(msg))
        {
        		// Counts every recognized DSN, including those that are then rejected below for
        		// lacking a context.
        		dsnAllCounter.incrementValue();
        		
            // The null test must come first, because isValid() is called on the same object.
            if (msg.getContext() == null || !msg.getContext().isValid())   // couldn't decode MsgContext, match failed
            {
                Debug.MR.println("DSNBounceHandler: bounce detected, " +
                                 "but no context found.");
                return 1;
            }

            // The message-based overloads are used here, so a failed, non-permanent DSN gets the
            // temporary-bounce ID and type rather than the constructor defaults.
            msg.setHandlerID(getHandlerID(msg));
            msg.setHandleType(getHandleType(msg));
            msg.setHandleCode(ReplyHandlerRow.HANDLED);

            return 3;
        }

        return 1;
    }
    
    @Override
    public String getInfo() {
    	return "DSN Bounce";
    }

    protected boolean isApplicable(final ReceiverMessage msg) {        
        // A new anonymous DSNBounce is built on each call, so whenever DSNBounce invokes
        // incrementCounters the update goes to this handler's failed and permanent-bounce
        // counters.
        DSNBounce dsnBounce = 
        		new DSNBounce() {
	       			@Override
					protected void incrementCounters() {
	       				dsnFailedCounter.incrementValue();
	       				permBounceCounter.incrementValue();
	       			}
        		};
        return dsnBounce.isApplicable(msg);
    }    
    
}
