package com.soltedex.connect.server.cm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventInterQueueRow;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;

class EventQueueManager extends CRMObject
{
    /////////////////
    // PRIVATE 

    /**
     * Abstraction for status update notifications.
     */
    private static void updateStatus( String message )
    {
        // Status goes both to the running thread and to the Conversation Manager's shared status,
        // so a monitor of either sees the same stage.
        CRMThread.current().updateStatus( message );
        ConversationManager.updateCMStatus( message );
    }

    /**
     * Moves a batch of multi-customer and staging events from the Event Queue
     * to the Event Interaction Queue. Returns the number of events processed.
     */
    static int process()
    {
		// Add Multicustomer events to queue
        
        updateStatus( "Event Queue --> Event Interaction Queue" );
        // Each call is capped at 200 multi-customer plus 200 staging events, so one pass handles
        // at most 400 rows and the caller loops for more.
        VArray mcEvents = EventQueueTable.getInstance().getMultiCustomerEvents(200);
		VArray sEvents = EventQueueTable.getInstance().getStagingEvents(200);
		mcEvents.append(sEvents);
        
		for (int i=0;i<mcEvents.size();i++)
		{
			processEvent((EventQueueRow)mcEvents.elementAt(i) );
		}

		// The count includes expired and listener-less events, so a non-zero return does not mean
		// any interaction was queued.
		return mcEvents.size();
    }

    private static void processEvent( EventQueueRow eventQRow )
    {
		// Expired events are marked 99 and saved outside any transaction; no interaction queue
		// rows are made for them.
		if( eventQRow.isExpired() )
		{
			eventQRow.setStatus( EventQueueRow.EXPIRED );
			eventQRow.update();

			if( Debug.CMV.isEnabled() )
			{
	    		Debug.CMV.println( "EQ Process: Event Expired: " + 
							eventQRow.getBrief() );
			}
			return;
		}

		// Interaction status changes, new queue rows and the event's own status share this one
		// transaction, so they commit together.
		TransactionManager tm = Database.getDB().getTransactionManager();

		// Find interactions listening to the received event
        
        VArray interRows = getInteractions( eventQRow );
        for (int i=0; i<interRows.size(); i++)
		{
			InteractionRow ir = (InteractionRow) interRows.elementAt(i);
	            // A listening (status 1) interaction is switched to executed (status 3)
	            // for non-staging events
	            if (!eventQRow.isStaging()){
	            	// Staging events leave the interaction's status alone; only a status 1
	            	// interaction is moved to 3 by a non-staging event.
	            	if(ir.getStatus() == InteractionRow.READY_FOR_LAUNCH)
	                {
	                	ir.setStatus(InteractionRow.LAUNCHED);
	    	            ir.update(tm);						                        
	    	        	}
	            } 
				EventInterQueueRow eiq = eventQRow.createInterQueueRow(ir);
				// Add EIQ row
				eiq.update(tm);
	            
	            Debug.CMV.println("EQ Process: Created EIQ. " + eiq.getBrief() + " for event " + eventQRow.getBrief());
	    }
		
		// With no listeners the event still gets a final status (4) and is saved, so the next
		// batch does not select it again.
		if (interRows.size() == 0 )
		{
			// No Listeners for this Event.  This could be because we 
			// are the cluster member that shut down while this was
			// picked up.  Or, this is one that we shut down AFTER it 
			// processed an event. 

			if( Debug.CMV.isEnabled() )
			{
	    		Debug.CMV.println( "EQ Process: No Listeners for Event: " +
	        			eventQRow.getBrief() );
			}
			
			// While this is something we need to know, we still must 
			// set an error status so the old one doesn't get picked up again.
			
			eventQRow.setStatus( EventQueueRow.NO_LISTENERS );
			// Add Error
			new CRMError(ErrorTypes.EVENT_WITHOUT_LISTENER, "event ID = "+ eventQRow.getEventID()).escalate();
		} else {
			
			eventQRow.setStatus( EventQueueRow.HANDLED );
		}
		// The commit and close run only if nothing above throws; an exception leaves the
		// transaction uncommitted and open.
		eventQRow.update( tm );

		tm.commit();
		tm.close();
    }


    /**
     * Returns list of 'instances' that are currently listening for this event.
     */
    private static VArray getInteractions( 
								EventQueueRow eventQRow )
    {
        VArray rows = new VArray();

		// A staging event names its one interaction directly, so no campaign lookup is done for
		// it.
		if( eventQRow.isStaging() )
		{
	    	long interId = eventQRow.getStagingInterID();
	    
	    	InteractionRow ir = (InteractionRow) 
						InteractionTable.getInstance().getRow(interId);
	    	// A missing or expired staging interaction yields an empty list, which the caller
	    	// records as status 4.
	    	if( ir == null )
	    	{
	        	Errors.println( "EQ Process: Interaction not found: " +
	                        	interId );
	        	return rows;
			}
	    
	    	if( !ir.isExpired() )
	        	rows.addElement( ir );
	    
	    	return rows;
		}  
		
        // Event IDs 1 and 2 must never reach the campaign lookup path.
        Debug.kcassert( 
			(eventQRow.getEventID() != EventRow.DEFAULT_SUBSCRIBE_ID) &&
			(eventQRow.getEventID() != EventRow.DEFAULT_UNSUBSCRIBE_ID) );
    
		// Get the campaigns with that event ID.
    	
		VArray campaigns = CampaignTable.getInstance().getRows( eventQRow );
    
		for( int i = 0 ; i < campaigns.size() ; i++ )
		{
			CampaignRow camp = (CampaignRow) campaigns.elementAt( i );
        
			// And the interactions with that campaign ID that are executing.
        
			VArray interactions = 
						camp.getInteractions( 2 );
    
			for( int ii = 0 ; ii < interactions.size() ; ii++ )
			{
	    		InteractionRow ir = (InteractionRow) interactions.elementAt(ii);
	    
	    		// Only add executible ones.
				if (ir.isExecutable())
				{
		    		rows.addElement( ir );
				}
			}
		}
        
        return rows;
    }
}
