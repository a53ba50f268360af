/*
 * Turns new event-interaction queue rows into instance queue rows and hands them to instance prep.
 * process reads up to 20 new rows and spawns at most one instance per row. spawnInstance marks
 * expired events, rejects interactions whose periodicity is not REPEAT_DAYS and respects the prep
 * limit. It then writes the instance row and marks the event row PREPPING in one transaction, and
 * starts prep only after a successful commit. startup returns rows still in PREPPING to NEW.
 */
package com.soltedex.connect.server.cm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventInterQueueRow;
import com.soltedex.connect.common.db.EventInterQueueTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.Periodicity;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;

import java.util.Date;

class EventInteractionQueueManager
extends CRMObject
{
    /**
     * Status goes both to the running thread and to the conversation manager component.
     */
    private static void updateStatus(String status){
		CRMThread.current().updateStatus( status );
		ConversationManager.updateCMStatus(status);
    }
    
    /** Spawns instances for a batch of new event interactions, pushing each
     * event to the instance queue and starting its prep.
     */
    static int process(){
        updateStatus("Event-Interaction -> Instance");
        
        final int batchSize = 20; // batch size (#rows).
        // At most 20 rows are read per call, so process returns a value from 0 to 20. The main
        // loop sleeps only when this and the other processors all return 0.
        VArray eiqRows = EventInterQueueTable.getInstance().getNewEvents( batchSize );
        int ops = 0;
        for (int i = 0; i < eiqRows.size(); ++i) {
            EventInterQueueRow eiq = (EventInterQueueRow) eiqRows.elementAt(i);
            ops += spawnInstance(eiq);
        }
        return ops;
    }

    /**
     * @param eiq event interaction queue row
     * @return number of instances spawned.
     */
    private static int spawnInstance(EventInterQueueRow eiq){
		// An expired event is marked EXPIRED and saved straight away, outside any transaction.
		if ( eiq.getEventQueueRow().isExpired() ) {
			eiq.setStatus( EventInterQueueRow.EXPIRED ); // ready for cleanup
			eiq.update();
			if ( Debug.CMV.isEnabled() )
				Debug.CMV.println( "EIQ Prep: Expired: " + eiq.getBrief() );
			return 0;
		}
		
		// An invalid row is logged, and its status is not changed here.
		if (!isValid(eiq)){
			Errors.println("EIQ Process: Interaction for event is invalid: " + eiq.getBrief());
            return 0;
        }
        
		// Staging rows get an instance due and effective now. All other rows get an effective date
		// derived from their periodicity.
		InstanceQueueRow iqr = eiq.isStaging()
			? createStagingInstanceQueueRow(eiq.getInteraction())
			: createInstanceQueueRow(eiq.getInteraction());

        if (Debug.CMV.isEnabled()) Debug.CMV.println( "EIQ Prep: Created instance " + iqr.getBrief());
        Debug.kcassert(!InstanceManager.isPrepping(iqr), "Instance already being prepped for EIQ: " + eiq.getBrief());
        
        // When the prep limit is reached, 0 is returned before anything is written, leaving the
        // event row's status unchanged.
        if (!InstanceManager.canPrep(iqr)) { // Hit the limit of simultaneous preps?
            if (Debug.CM.isEnabled()) Debug.CM.println(" EIQ Prep: Service full: " + eiq.getBrief());
            return 0;
        }
        
        // Get past limit, so add rows to DB.
        TransactionManager tm = Database.getDB().getTransactionManager();
        iqr.update(tm);
        eiq.setStatus( EventInterQueueRow.PREPPING ); // prepping
        eiq.update(tm);
        InstancePrepList list = new InstancePrepList();
        list.addInstanceRow(iqr);
        list.setEventQueueID(eiq.getEventQueueID());
        // The transaction manager is closed whether or not the commit succeeds, and 1 is returned
        // in both cases.
        if (tm.commit()) {
			// Start prepping only if commit successfully
	        InstanceManager.startPrepping(list);
        }
        tm.close();
        return 1;
    }
    /**
     * @param ir interaction row
     * @return an instance
     */
    static InstanceQueueRow createInstanceQueueRow(InteractionRow ir){
        InstanceQueueRow iqr = ir.createInstanceQueueRow();
        Date dateLastEffective = ir.getEffectiveDate();
        Periodicity per = ir.getPeriodicity();
		Date now = CRMTime.getCurrentDate();
        // The row's effective date must lie in the past and its periodicity must be REPEAT_DAYS,
        // which isValid has already checked.
        Debug.kcassert(dateLastEffective.before(now) && per.getType() == Periodicity.REPEAT_DAYS);
		Date datePeriodEnds = per.getNextFuture(dateLastEffective);

		// Sets the effective date to the periodicity's number of days
		// before the periodicity END date.
		iqr.setEffectiveDate(CRMTime.addDaysToDate(datePeriodEnds, -per.getDays()));
        
        iqr.setNextDueDate(now);
        
        // Single-customer events get priority 20, recycle until the period end, and start with
        // their execution-attempt tracking reset to 0 as of now.
        if (ir.getCampaign().getEvent().isSingleCustomer()) {
            iqr.setPriority( 20 );
            iqr.setEndRecycleDate(datePeriodEnds);
            iqr.setLastSyncedExecutionAttempt(0);
            iqr.setLastIncrementedExecutionAttemptDate(now);
        }

        iqr.setStatus(InstanceQueueRow.PREPPING);
        return iqr;
    }    

    /**
     * Staging instances are due and effective now at staging priority, with no periodicity
     * involved.
     */
    private static InstanceQueueRow createStagingInstanceQueueRow(InteractionRow ir){
        InstanceQueueRow iqr = ir.createInstanceQueueRow();
        iqr.setNextDueDate(CRMTime.getCurrentDate());
        iqr.setEffectiveDate(CRMTime.getCurrentDate());
        iqr.setPriority(InstanceQueueRow.STAGING_PRIORITY);
        iqr.setStatus(InstanceQueueRow.PREPPING);
        return iqr;
	}

    /**
     * Only interactions whose periodicity is of type 200 are
	 * considered for further processing of these events.
     */
    private static boolean isValid(EventInterQueueRow eiq){
        InteractionRow interr = eiq.getInteraction(); 
        Periodicity per = interr.getPeriodicity();
        return per.getType() == Periodicity.REPEAT_DAYS;
    }
    
    /**
     * Each PREPPING row is set to NEW and saved one at a time, outside a transaction, so process
     * can spawn it again.
     */
    static void startup() {
		VArray eiqRows = EventInterQueueTable.getInstance().getRowsByStatus(
				EventInterQueueRow.PREPPING);
        if (Debug.CM.isEnabled() && eiqRows.size() > 0) Debug.CM.println(" EIQ Startup: PREPPING -> NEW: " +
            eiqRows.size());
        
        for (int i=0; i<eiqRows.size(); ++i) {
            EventInterQueueRow eiq = (EventInterQueueRow) eiqRows.elementAt(i);
			eiq.setStatus(EventInterQueueRow.NEW);
            eiq.update();
        }
	}
}
