/*
 * Handles permanent-error bounces in two stages. An embedded DSNBounceHandler is tried first, and
 * the inherited isApplicable check runs only when that handler does not return 3. The constructor
 * sets the persistent-bounce handler ID and type, enables archiving when ArchiveBounces is true,
 * and loads the PersistBounceFilter filters into messageFilters. On a match, the permanent-bounce
 * counter is incremented. If the context is valid, the matched string is mapped to a DSN status
 * code and stored with the handler fields.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.counter.DurableCounter;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.receiver.ArchiveBounces;
import com.soltedex.connect.common.sysparam.receiver.PersistBounceFilter;

/**
 * Class which handles permanent error bounces.
 */
public final class PersistentBounceHandler extends EmailReplyHandler
{
    /**
     * The DSN handler's hook also increments this permanent-bounce counter.
     */
    DurableCounter counter = ReceiverCounters.getInstance().getPermBounceCounter();
    
    protected DSNBounceHandler dsnHandler;

    public PersistentBounceHandler()
    {
        Debug
            .MRV
            .println("construct a PersistentBounceHandler");

        setHandlerID(ReplyHandlerRow.PERSISTENT_BOUNCE_HANDLER_ID);
        setHandleType(ReplyHandlerRow.PERSISTBOUNCE);

        boolean archive = false;
        synchronized(ArchiveBounces.getInstance())
        {
        	archive = ArchiveBounces.getInstance().getBoolean();
        	ArchiveBounces.getInstance().registerImmutableCached();
        }
        if (archive)
        {
        	setArchiving(true, "ArchivePermBounces");
        }
        synchronized (PersistBounceFilter.getInstance())
        {
        		// Read and registered under one lock on the filter parameter, in the same way as
        		// ArchiveBounces above.
        		messageFilters = PersistBounceFilter.getInstance().getFilters();
        		PersistBounceFilter.getInstance().registerImmutableCached();
        }
        
        
        Debug.MRVV.println("messageFilter: " + messageFilters + ", size: " + messageFilters.size());
        
        // The DSN handler reads ArchiveBounces on its own and archives under "ArchiveDSNBounces",
        // separately from "ArchivePermBounces" here.
        dsnHandler = new DSNBounceHandler();

        Debug.MRV.println("end of constructing of PersistentBounceHandler");
    }

    /**
     * Tries the DSN bounce handler first, then the persistent bounce filters.
     * Returns 3 when the message was handled as a bounce, 1 otherwise.
     */
    public int handle(ReceiverMessage msg, TransactionManager tm)
    {
        Debug.MRVV.println("Invoking persistent bounce handler.");

        // A DSN recognized without a valid context makes the DSN handler return 1, so such a
        // message still goes on to the filter check below.
        if (dsnHandler.handle(msg, tm) == 3)
        {
            Debug.MRV.println("Handled by DSN bounce handler.");
            return 3;
        }
        
        if (isApplicable(msg))
        {
            Debug.MRV.println("Handled by persistent bounce handler. " + msg.getMatchedString());
            // Incremented before the context check, so a matched bounce is counted even when 1 is
            // returned below.
            counter.incrementValue();
            if(!msg.getContext().isValid())   // couldn't decode MsgContext, match failed
            {
                Debug.MR.println("PersistentBounceHandler: bounce detected, " +
                        "but no context found." + msg.getEnvelopeRecipients());

                return 1;
            }

           // determineBounceCode returns null when no registered keyword pattern matches, so the
           // bounced error can be set to null.
           msg.setBouncedError(DSNStatusMapper.getInstance().determineBounceCode(msg.getMatchedString()));

            // The no-argument getters are used here, so a filter match always gets the
            // persistent-bounce ID and type set in the constructor.
            msg.setHandlerID(getHandlerID());
            msg.setHandleType(getHandleType());
            msg.setHandleCode(ReplyHandlerRow.HANDLED);
            
            return 3;
        }

        return 1;
    }
    
    @Override
    public String getInfo() {
    	return "Persistent Bounce";
    } 
    
}
