/*
 * Wraps one INSTANCE_QUEUE record as a typed row. Its accessors read or write named columns
 * through the inherited get and set helpers, and the status and priority constants give those
 * columns their meaning. The linked interaction, message and segment rows are cached in fields and
 * loaded lazily from their table singletons by ID. Changing an ID drops a cached row whose ID no
 * longer matches, so the next getter reloads it. setInteraction fills IDs, dates, priority and
 * curriculum number from an interaction in one step, and status tests drive the display strings
 * and the targeting-complete check.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class InstanceQueueRow extends MasterDataRow
{
    // instance statuses
    public static final int NEW                     =  10; //newly created, never targeted
    public static final int PREPPING                =  20; //in process of targetting
    public static final int EXECUTABLE              =  30; //targetting complete, scheduled to be delivered
    public static final int EXECUTING               =  40; //being delivered
    public static final int EXECUTED                =  50; //delivered, may be more work to do
    /**
     * The table's purge query treats statuses at or above this value as finished.
     */
    public static final int COMPLETED               =  60;
    /**
     * Numerically above COMPLETED, yet InstanceQueueTable.getUnExpiredCount still counts rows in
     * this status.
     */
    public static final int READY_FOR_EXPORT        =  70;
    public static final int DISABLED_DURING_PREP    = 100; //offline instance disabled during targetting
    public static final int DISABLED_DURING_EXECUTE = 101; //offline instance disabled while executing
    public static final int TERMINATED              = 200; //campaign terminated

    // priority levels
    public static final int STAGING_PRIORITY          = 10;  // stageNow
    /**
     * The table's sync, recycle and running-count queries group this code with
     * CUSTOMER_EVENT_PRIORITY.
     */
    public static final int CUSTOMER_EVENT_PRIORITY_HI = 19;// Customer event
    public static final int CUSTOMER_EVENT_PRIORITY = 20;  // event based and recurring instances
    public static final int HIGH_PRIORITY           = 30;  // high priority
    /**
     * Lower codes are picked first, because getExecutable sorts by PRIORITY_CODE ascending; a
     * staging row at 10 goes before a default row at 100.
     */
    public static final int DEFAULT_PRIORITY        = 100; // schedule, condition (backdated, abandon cart)


    /**
     * Cached related rows. Null means not loaded yet, and the matching getter fetches the row from
     * its table by the stored ID.
     */
    private InteractionRow interactionRow = null;
    private MessageRow messageRow = null;
    private SegmentRow segmentRow = null;
    private EventQueueRow eventQueueRow = null;

    /**
     * Defaults for a new row: status NEW, execution attempt 1 and no sends, so the first
     * incrementSendAttempt returns 1.
     */
    protected void setRowDefaults()
    {
        setStatus(NEW);
        setExecutionAttempt(1);
        setSendAttempt(0);
    }

    public long getInteractionID()
    {
        return getLong("interaction_id");
    }

    public void setInteractionID(long id)
    {
        setLong("interaction_id", id);
        // The cache is dropped only when it holds a different ID, so setting the same ID keeps the
        // loaded row.
        if ((interactionRow != null) && (interactionRow.getID() != id)) {
            interactionRow = null; //pick up later, if needed
        }
    }


    public long getMessageID()
    {
        return getLong("message_id");
    }

    public void setMessageID(long id)
    {
        setLong("message_id", id);
        if ((messageRow != null) && (messageRow.getID() != id)) {
            messageRow = null; //pick up later, if needed
        }
    }

    public long getSegmentID()
    {
        return getLong("segment_id");
    }

    public void setSegmentID(long id)
    {
        setLong("segment_id", id);
        if ((segmentRow != null) && (segmentRow.getID() != id)) {
            segmentRow = null; //pick up later, if needed
        }
    }

    public Date getEffectiveDate()
    {
        return getDate("effective_date");
    }

    public void setEffectiveDate(Date date)
    {
        setDate("effective_date", date);
    }

    public boolean isPassedEndRecycleDate()
    {
        // A null expiration_date counts as never passed, so the method returns false.
        Date endRecycleDate = getDate("expiration_date");

        return  (endRecycleDate != null && endRecycleDate.before(CRMTime.getCurrentDate()));
    }

    public void setEndRecycleDate(Date date)
    {
        setDate("expiration_date", date);
    }

    public boolean isPending()
    {
        return getIndicator("pending_ind");
    }

    public void setPending(boolean flag)
    {
        setIndicator("pending_ind", flag);
    }

    public Date getNextDueDate()
    {
        return getDate("next_due_date");
    }

    public void setNextDueDate(Date date)
    {
        setDate("next_due_date", date);
    }

    public Date getLastExecuteDate()
    {
          return getDate("last_execution_date");
    }
    public void setLastExecuteDate(Date date)
    {
        setDate("last_execution_date", date);
    }

    public int getExecutionAttempt()
    {
        return getInt("current_execution_attempt");
    }

    public void setExecutionAttempt(int attempt)
    {
        setInt("current_execution_attempt", attempt);
    }


    public Date getLastIncrementedExecutionAttemptDate()
    {
        return getDate("last_inc_exe_attempt_date");
    }

    public void setLastIncrementedExecutionAttemptDate(Date date)
    {
	 setDate("last_inc_exe_attempt_date", date);
    }


    public int getLastSyncedExecutionAttempt()
    {
        return getInt("last_synced_exe_attempt");
    }


    public void setLastSyncedExecutionAttempt(int attempt)
    {
        setInt("last_synced_exe_attempt", attempt);
    }


    public int getSendAttempt()
    {
        return getInt("current_send_attempt");
    }

    public int incrementSendAttempt()
    {
        // Reads the stored count, writes back one more and returns the new value; for example, 2
        // becomes 3.
        return setSendAttempt(getSendAttempt() + 1);
    }

    /**
     * Returns the value it stores so incrementSendAttempt can hand it straight back.
     */
    private int setSendAttempt(int attempt)
    {
        setInt("current_send_attempt", attempt);
        return attempt;
    }

    public int getPriority()
    {
        return getInt("priority_code");
    }

    public void setPriority(int priority)
    {
        setInt("priority_code", priority);
    }

    public String getPriorityName()
    {
        return decode("priority_code");
    }

    public void setCurriculumMessageNumber(int number)
    {
        setInt("curriculum_msg_num", number);
    }

    public int getCurriculumMessageNumber()
    {
        return getInt("curriculum_msg_num");
    }

    public long getGroupNumber()
    {
        return getLong("instance_group_num");
    }

    public void setGroupNumber(long num)
    {
        setLong("instance_group_num", num);
    }

    public boolean isStaging()
    {
        return getPriority() == STAGING_PRIORITY;
    }
    public boolean isRecyclable()
    {
        // Only CUSTOMER_EVENT_PRIORITY qualifies here, so a row at CUSTOMER_EVENT_PRIORITY_HI
        // reports false.
        return (getPriority() == CUSTOMER_EVENT_PRIORITY);
    }

    public boolean isEventBased()
    {
        InteractionRow inter = getInteraction();

        return (inter != null) && inter.isEventBased();  // inter may be null
    }


    // interaction row is cached; loaded on first use
    public InteractionRow getInteraction()
    {
        if (interactionRow == null)
        {
            // Looked up by the stored interaction_id, and the result is cast to InteractionRow.
            interactionRow = (InteractionRow) InteractionTable.getInstance().getRow(getInteractionID());
        }

        return interactionRow;
    }


    /**
     * The interaction must be non-null because its ID is read at once. The cache is set before
     * setInteractionID, so the ID check there matches and keeps it. Copying the message and
     * segment IDs may drop those caches.
     */
    public void setInteraction(InteractionRow interaction)
    {
        interactionRow = interaction;

        setInteractionID(interactionRow.getID());
        setMessageID(interactionRow.getMessageID());
        setSegmentID(interactionRow.getSegmentID());

        if (interaction.isStageNow()) // stage now special first time targeting case
        {
            // Both dates take the same now, and the segment copied just above is then overridden
            // to 0.
            Date now = CRMTime.getCurrentDate();
            setNextDueDate(now);
            setEffectiveDate(now);

            setSegmentID(0); // collapse to default segment
        }
        else
        {
            setNextDueDate(interactionRow.getNextDueDate());

            // an effective date in the past is moved up to now
            Date effective = interactionRow.getEffectiveDate();
            Date now = CRMTime.getCurrentDate();
            // For example, an effective date an hour ago becomes now, while a future date is kept
            // as is.
            if ((effective == null) || effective.before(now)) {
                effective = now;
            }

            setEffectiveDate(effective);
        }

        setPriority(interaction);

        setCurriculumMessageNumber(interactionRow.getCurriculumMessageNumber());
    }

    /**
     * Stage-now takes precedence over the interaction's own priority. Only
     * CampaignRow.HIGH_PRIORITY maps to HIGH_PRIORITY (30), and every other value falls to
     * DEFAULT_PRIORITY (100), so customer-event codes are never set here.
     */
    private void setPriority(InteractionRow interaction)
    {
        if (interaction.isStageNow())
        {
            setPriority(STAGING_PRIORITY);
        }
        else
        {
            if (interaction.getPriority() == CampaignRow.HIGH_PRIORITY)
            {
                setPriority(HIGH_PRIORITY);
            }
            else
            {
                setPriority(DEFAULT_PRIORITY);
            }
        }
    }


    public MessageRow getMessage()
    {
        if (messageRow == null)
        {
            messageRow = (MessageRow) MessageTable.getInstance().getRow(getMessageID());
        }

        return messageRow;
    }


    public void setMessage(MessageRow aMessageRow)
    {
        // The cache is set first, so the ID check in setMessageID keeps this row.
        messageRow = aMessageRow;
        setMessageID(messageRow.getID());
    }


    public String getStatusString()
    {
        // A status code not listed below yields an empty string.
        switch(getStatus())
        {
            case NEW : return "Waiting to target";
            case PREPPING   : return "Targeting";
            case EXECUTABLE :
                // A new formatter is built on each call. An EXECUTABLE row needs a next due date,
                // because formatting null throws.
                java.text.SimpleDateFormat smdf = new java.text.SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
                return "Scheduled for " + smdf.format(getNextDueDate());
            case EXECUTING  : return "Delivering";
            case EXECUTED   : return "Synchronizing";
            case COMPLETED  : return "Complete";
            case READY_FOR_EXPORT     : return "Ready For Export";
            // Both disabled statuses share one label.
            case DISABLED_DURING_PREP : return "Disabled";
            case DISABLED_DURING_EXECUTE : return "Disabled";
            case TERMINATED : return "Terminated";
        }
        return "";
    }


    public String getName()
    {
        String rc;
        // If getSegment yields null, the label is "All Segments". The second call reuses the
        // cached row. The effective date must be set for the format below.
        if (getSegment() == null) {
            rc = "All Segments";
        } else {
            rc = getSegment().getName();
        }
        java.text.SimpleDateFormat smdf = new java.text.SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
        return rc + " " + smdf.format(getEffectiveDate());
    }


    public SegmentRow getSegment()
    {
        if (segmentRow == null)
        {
            segmentRow = (SegmentRow) SegmentTable.getInstance().getRow(getSegmentID());
        }

        return segmentRow;
    }

    public void setSegment(SegmentRow aSegmentRow)
    {
        segmentRow = aSegmentRow;
        setSegmentID(segmentRow.getID());
    }

    public InstanceLogRow createLogRow()
    {
        // Takes a new log row from InstanceLogTable and stamps it with this instance's ID.
        InstanceLogRow ilr = InstanceLogTable.getInstance().createLogRow();
        ilr.setInstanceID(getID());
        return ilr;
    }

    public VArray getRelated()
    {
        // Returns the NEW instances that share this row's interaction and group number; see
        // getRelatedInstances.
        return InstanceQueueTable.getInstance().getRelatedInstances(getInteractionID(), getGroupNumber());
    }

    public boolean isPreppingComplete()
    {
        // Targeting counts as complete for every status except these three, so TERMINATED and
        // unlisted codes return true.
        if (getStatus() == InstanceQueueRow.NEW ||
            getStatus() == InstanceQueueRow.PREPPING ||
            getStatus() == InstanceQueueRow.DISABLED_DURING_PREP)
        {
            return false;
        }
        else
        {
            return true;
        }
    }


	public String toString()
	{
		return "InstanceQueueRow [" +
				" interaction = " + getInteractionID() +
				" priority = " + getPriority() +
				" status = " + getStatus() +
				" execution attempt = " + getExecutionAttempt() +
				" send attempt = " + getSendAttempt() + " ]" ;
	}


    public String toStringRecyclableDebug()
    {
        String rStr;

	// Attempt detail is given only for rows that pass isRecyclable.
	if (isRecyclable())
		rStr =  "execution attempt=" + getExecutionAttempt() +
		    	" last incremented attempt=" + getLastIncrementedExecutionAttemptDate() +
			" last executed=" + getLastExecuteDate() +
		    	" last synced attempt=" + getLastSyncedExecutionAttempt();
	else
		rStr = "not recyclable";
        return rStr;
    }


    public boolean isDue()
    {
        // The due date must lie strictly before now. A null next due date counts as not due.
        return (getNextDueDate() != null && getNextDueDate().before(CRMTime.getCurrentDate()));
    }
}
