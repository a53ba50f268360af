package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.AbortTQException;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.TQCounts;
import com.soltedex.connect.common.db.TQRulesRow;
import com.soltedex.connect.common.db.TQRulesTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;

import java.sql.SQLException;

/**
 * TQPrepSetup class is a class that collects data for doing audience resolution. Audience resolution is a 
 * prelude to targeting query resolution and this data needs to be collected once.
 */
public class TQPrepSetup extends CRMObject {
    private TQTrials tqt = null;
    private TQRandomSegments tqrs = null;

    private EventRow er = null;
    private SegmentModelRow smr = null;
    private VArray vInstances = null;
    private CampaignRow cr = null;
    private InteractionRow ir = null;

    private long conversationID = 0;
    /**
     * -1 marks "not yet computed"; getSegmentationCount replaces it on first call, so 0 is a
     * cached result.
     */
    private int segmentationCount = -1;
    private int segmentCount = 0;
    /**
     * 0 doubles as "not yet computed", so a campaign whose count really is 0 is recounted on every
     * call.
     */
    private int campaignCount = 0;
    /**
     * As with campaignCount, a real count of 0 is never cached and is recalculated on each call.
     */
    private int conversationCount = 0;
    /**
     * Only the most recently fetched segment count is cached. Because this starts at 0,
     * getSegmentCount(0) returns segmentCount (0) without querying.
     */
    private long holdSegmentID = 0;
    /**
     * Set by invalidContext during getContext; stays 0 until initializePrep has run.
     */
    private long targetingQueryID = 0;
    private long eventQueueID = 0;

    /**
     * Backoff sleeps double from 1 minute: 1+2+4+8+16+32 = 63 minutes of waiting before a count
     * calculation is given up.
     */
    private static int MAX_RETRIES = 6;         // sleeps of 1,2,4,8,16,32 minutes ~= 63 minutes wait time

    /**
     * Constructs a TQPrepSetup instance for the specified array of instances for resolving audience. 
     * @param vInstances An array of instances against which to perform audience resolution.
     * @param eventQueueID The event queue id in case it is an event-triggered campaign.
     * @throws SQLException If there is a SQL error during execution.
     * @throws BadTQException If a targeting query has a syntax error.
     */
    public TQPrepSetup(VArray vInstances, long eventQueueID)
    throws SQLException, BadTQException {
        this.vInstances = vInstances;
        this.eventQueueID = eventQueueID;
        // The interaction and campaign come from the first instance; getContext later rejects a
        // batch whose instances point at different interactions.
        ir = getInstance().getInteraction();
        cr = ir.getCampaign();
        conversationID = cr.getConversationID();
        smr = cr.getSegmentModel();
    }

    /**
     * Constructs a TQPrepSetup instance for a conversation and campaign.
     * @param conversationID Unique identifier of the conversation.
     * @param campaignID Unique identifier of the campaign.
     * @throws SQLException If there is a SQL error during execution.
     * @throws BadTQException If targeting query has a syntax error.
     */
    public TQPrepSetup(long conversationID, long campaignID)
    throws SQLException, BadTQException {
        this.conversationID = conversationID;
        // With campaignID 0 nothing else is loaded: cr and smr stay null, so useRandomSegments is
        // false and no random segment ranges are built.
        if (campaignID == 0) return;
        cr = (CampaignRow) CampaignTable.getInstance().getRow(campaignID);
        smr = cr.getSegmentModel();
        // Built here directly, because this constructor is not followed by initializePrep.
        if (useRandomSegments()) tqrs = new TQRandomSegments(this);
    }

    /**
     * Gets the first instance being resolved.
     * @return The InstanceQueueRow for the first instance being resolved.
     */
    public InstanceQueueRow getInstance() {
        return getInstance(0);
    }

    /**
     * Gets a particular instance from this vector of instances.
     * @param element The index of the instance to get.
     * @return the InstanceQueueRow for the instance that was being sought.
     */
    public InstanceQueueRow getInstance(int element) {
        // Past the end returns null instead of throwing; getInstance() on an empty vector also
        // returns null.
        if (element >= vInstances.size()) return null;
        return (InstanceQueueRow) vInstances.elementAt(element);
    }

    /**
     * Gets the vector of instances specified for this prep setup.
     * @return The vector of instances specified for this prep setup.
     */
    public VArray getInstances() {
        return vInstances;
    }

    /**
     * Gets the EventRow being used by this prep setup.
     * @return The EventRow being used by this prep setup.
     */
    public EventRow getEvent() {
        return er;
    }

    /**
     * Gets the SegmentModelRow being searched against by this prep setup.
     * @return The SegmentModelRow being searched against by this prep setup.
     */
    public SegmentModelRow getSegmentModel() {
        return smr;
    }

    /**
     * Gets the event queue ID for this prep setup. The event queue ID is the ID of the event 
     * in the EVENT_QUEUE table that triggered the campaign associated with this prep setup. 
     * Not all campaigns are triggered though and so this won't be a valid variable in those
     * cases and will have a value of 0.
     * @return The event queue ID for this prep setup.
     */
    public long getEventQueueID() {
        return eventQueueID;
    }

    /**
     * Gets a boolean indicating whether or not this particular campaign is in staging now or not.
     * @return true if this campaign is in staging now (isStage is set to true), false otherwise.
     */
    public final boolean isStageNow() {
        return getInstance().isStaging();
    }


    /**
     * Gets a boolean indicating if this is a main interaction type (type 2 or 4) for a campaign.
     * @return true if this is a main interaction type for a campaign and not staging, false otherwise.
     */
    public final boolean isMain() {
        // Interaction types 2 and 4 are main sends, but only when the instance is not staging.
        return (ir.getType() == 2 ||
                ir.getType() == 4) &&
                !isStageNow();
    }


    /**
     * Gets a boolean indicating if this is a trial interaction type for a campaign.
     * @return true if this is a trial interaction type for a campaign, false otherwise.
     */
    public final boolean isTrial() {
        return ir.getType() == 1 && !isStageNow();
    }


    /**
     * Gets a boolean indicating if this campaign is using random segments as the segmentation mode.
     * @return true if this campaign is using random segments as the segmentation mode, false otherwise.
     */
    public final boolean useRandomSegments() {
        if (smr == null) return false;       // no segment model
        // Segment model types 2 and 3 are the ones TQRandomSegments turns into RANDOM_ID ranges.
        return smr.getType() == SegmentModelRow.RANDOM_EQUAL ||
                smr.getType() == SegmentModelRow.RANDOM_CUSTOM;
    }


    /**
     * Gets a boolean indicating if this is a follow-up interaction type for a campaign.
     * @return true if this is a follow-up interaction type, for a campaign, false otherwise.
     */
    public final boolean isFollowup() {
        return ir.getType() == 3;
    }


    /**
     * Gets a boolean indicating if this instance belongs to a message interaction type that is a polling interaction. 
     * A polling interaction type is one that polls for data.
     * @return true if this instance belongs to a message interaction type that is a polling interaction, otherwise false.
     */
    public final boolean isPolling() {
        return ir.isPolling();
    }


    /**
     * Gets a boolean indicating if this is an event-triggered, single-customer campaign or not.
     * @return true if this is an event-triggered, single-customer campaign, false otherwise.
     */
    public final boolean isSingleCustomer() {
        if (er == null) return false;
        return er.isSingleCustomer();
    }


    /**
     * Gets a boolean indicating if this is an event-triggered, single-customer campaign that is in staging.
     * @return true if this is an event-triggered, single-customer campaign that is in staging, false otherwise.
     */
    public final boolean isSingleCustomerStaging() {
        // Single-customer event campaigns whose instance is not recyclable are treated as staging.
        return isSingleCustomer() && !getInstance().isRecyclable();
    }


    /**
     * Gets a boolean indicating if this is an exclusive follow up interaction.
     * @return true if this is an exclusive follow up interaction, false otherwise.
     */
    public final boolean isExclusive() {
        return ir.isFollowupExclusive();
    }


    /**
     * Gets a boolean indicating if this campaign is using segmentation or not.
     * @return true if this campaign is using segmentation, false otherwise.
     */
    public final boolean useSegmentation() {
        // Segment models 1 and 2 count as "no segmentation", so getSegmentationCount reports 0 for
        // them.
        return smr != null &&                      // segment model may be missing
                smr.getID() != SegmentModelRow.NONE &&
                smr.getID() != SegmentModelRow.ALL_EXCLUDE_LEFTOVER;
    }


    /**
     * Checks if it is necessary to prepare all segments for this campaign.
     * @return true if it is necessary to prepare all segments for this campaign, false otherwise.
     */
    public final boolean prepAllSegments() {
        // More than one instance in the batch means every segment is prepared together.
        return getInstances().size() > 1;
    }


    /**
     * Indicates whether or not mutual exclusion is assured between the segments in the 
     * segment model of this campaign.
     * currently this is only assured for random segmentation!!!
     * @return <VAR>true</VAR> if mutual exclusion is assured between segments, <VAR>false</VAR> otherwise.
     */
    public final boolean mutualExclusionAssured() {
        // Random segment ranges are built to be contiguous and non-overlapping, so a customer
        // falls in at most one segment.
        if (useRandomSegments()) return true;
        return false;
    }


    /**
     * Gets the campaign type for this campaign.
     * @return The campaign type of this campaign.
     */
    public final int getCampaignType() {
        return cr.getType();
    }


    /**
     * Gets the context targeting query ID associated with this campaign.
     * @return The context targeting query ID associated with this campaign.
     */
    public final long getContextTargetingQueryID() {
        return targetingQueryID;
    }


    /**
     * Gets the polling interval specified for this campaign.
     * @return The polling interval specified for this campaign.
     */
    public final long getPollingInterval() {
        return ir.getPollingInterval();
    }


    /**
     * Gets the TQTrials object for this campaign, if it is a trial campaign.
     * @return The TQTrials object for this campaign, if it is a trial campaign. Returns null if this isn't a trial campaign.
     */
    public TQTrials getTrials() {
        return tqt;
    }


    /**
     * Gets the TQRandomSegments object for this campaign, if it has a type of random segmentation.
     * @return the TQRandomSegments object for this campaign, if it has a type of random segmentation. Returns null if this isn't
     *         a random segmentation type campaign.
     */
    public TQRandomSegments getRandomSegments() {
        return tqrs;
    }


    /**
     * Closes this TQPrepSetup instance. Does nothing.
     */
    public void close() {
    }


    /**
     * Initializes the TQPrepSetup for this campaign.
     * @throws SQLException If there is a SQL error during execution.
     * @throws AbortTQException If a targeting query is aborted.
     * @throws BadTQException If the targeting query is syntactically incorrect.
     */
    protected void initializePrep() throws SQLException,
            AbortTQException, BadTQException {
        // Must run first: it validates the batch and sets er and targetingQueryID, which the
        // objects built below and later callers rely on.
        getContext();
        // Staging instances skip random-segment and trial setup, leaving tqrs and tqt null.
        if (isStageNow())
            return;
        if (useRandomSegments()) tqrs = new TQRandomSegments(this);
        if (isTrial()) tqt = new TQTrials(this);
    }


    /**
     * Gets the context of the targeting query for this campaign. The context is the combination of
     * an interaction and campaign type.
     * @throws BadTQException If the context, that is the interaction and campaign type combination,
     *         is invalid.
     */
    private void getContext() throws BadTQException {
        // The batch must hold at least one instance; the first is taken as the reference for all
        // others.
        Debug.kcassert(vInstances.size() > 0);
        InstanceQueueRow iqr = (InstanceQueueRow) vInstances.elementAt(0);
        if (unrelatedInteraction(iqr))
            throw new BadTQException("All instances of send-to-all must refer to the same interaction");
        if (invalidContext()) {
            throw new BadTQException("Campaign " + cr.getID() + ", type " + cr.getType() +
                    ": Interaction " + ir.getID() + ", type " + ir.getType() +
                    " is an invalid combination");
        }
        if (isFollowup() && ir.getParentMessageID() == 0)
            throw new BadTQException("Followup Interaction " + ir.getID() +
                    " has no parent message specified");
        // A polling interaction needs a positive interval; 0 is rejected here rather than at use.
        if (ir.isPolling() && ir.getPollingInterval() == 0)
            throw new BadTQException("Polling Interaction " + ir.getID() +
                    " must specify a polling_interval > 0");
        // Event campaigns need their event row; isSingleCustomer depends on er being set here.
        if (iqr.isEventBased()) {
            er = cr.getEvent();
            if (er == null) {
                throw new BadTQException("No Event_Master found for event campaign " + cr.getID());
            }
        }
    }


    /**
     * Indicates whether or not any other instance in the vector of instances being prepped refers to a
     * different interaction than the specified first instance.
     * @param firstiqr The instance queue row for the first instance in the vector of instances.
     * @return <VAR>true</VAR> if some instance refers to a different interaction than the first instance, <VAR>false</VAR> otherwise.
     */
    private boolean unrelatedInteraction(InstanceQueueRow firstiqr) {
        // Starts at 1 because index 0 is the reference instance passed in.
        for (int i = 1; i < vInstances.size(); i++) {
            InstanceQueueRow iqr = (InstanceQueueRow) vInstances.elementAt(i);
            if (iqr.getInteractionID() != firstiqr.getInteractionID()) return true;
        }
        return false;
    }

    /**
     * Indicates whether or not the context of the targeting query, that is, the interaction type and campaign type combination, is an invalid one.
     * Stores the context targeting query ID when the combination is valid.
     * @return <VAR>true</VAR> if the context is an invalid combination of interaction type and campaign type, <VAR>false</VAR> otherwise.
     */
    private boolean invalidContext() {
        // The rules table is keyed by (campaign type, interaction type); a missing row means the
        // pairing is not allowed.
        TQRulesRow tqrule = TQRulesTable.getInstance().getRow(cr.getType(), ir.getType());
        if (tqrule != null) {
            targetingQueryID = tqrule.getTargetingQueryID();
            return false;
        } else
            return true;
    }

    /**
     * Gets the segmentation count for this instance. The segmentation count is the count of segments that belong
     * to the segment model being used by this instance. The count is computed once and cached.
     * @return The number of segments in the segment model for this instance, or 0 if segmentation is not used.
     * @throws BadTQException if the corresponding Database Row is missing.
     */
    public int getSegmentationCount() throws BadTQException {
        if (segmentationCount < 0) {
            if (useSegmentation()) {
                // Counted once per object; later calls return the cached value.
                segmentationCount = (int) SegmentTable.getInstance().getPureCount(smr);
            } else segmentationCount = 0;
        }
        return segmentationCount;
    }


    /**
     * Gets the conversation count for this instance. The conversation count is the count of all the customers
     * that are subscribed to this instance's interaction's conversation.
     * @return The number of customers that are subscribed to this instance's interaction's conversation.
     * @throws AbortTQException If a conversation crosses the Maximum retry limit.
     * @throws BadTQException If the audience couldn't be calculated for a conversation.
     * @throws BadTQException If an error occurs during communication with the database, or the udate statement fails for some reason.
     */
    public int getConversationCount() throws AbortTQException,
            BadTQException {
        UserRow user = CRMRuntime.getInstance().getUser();
        if (conversationCount == 0) {
            TQCounts tqc = null;
            int retries = 0;
            try {
                tqc = new TQCounts(conversationID, 0, user);
                // Status 2 or 9 triggers an immediate recalculation here; after it the status must
                // no longer be 1 (in progress).
                if (tqc.getConversationStatus() == TQCounter.UNCALCULATED
                        || tqc.getConversationStatus() == TQCounter.ERROR) {
                    // auto-calculate the count
                    tqc.updateConversationCount();
                    Debug.kcassert(tqc.getConversationStatus() != TQCounter.CALCULATING);
                }
                // Status 1 means another process is still calculating; poll with backoff until it
                // finishes or retries run out.
                while (tqc.getConversationStatus() == TQCounter.CALCULATING) {
                    if (!sleepAndRetry(retries++)) {
                        throw new AbortTQException("Calculation has been in progress for over " +
                                (int) Math.pow(2, MAX_RETRIES + 1) / 60 + " hours " +
                                "for conversation " + conversationID + "; please recalculate audience until successfully " +
                                "completed before re-activating this interaction.");
                    }
                }
                // Only status 0 is a usable result; anything else left after waiting is an error.
                if (tqc.getConversationStatus() != TQCounter.CALCULATED) {
                    throw new BadTQException("Could not calculate audience for conversation " + conversationID);
                }
                conversationCount = (int) tqc.getConversationCount();
            } finally {
                // Closed on every path, including the abort and failure exceptions.
                if (tqc != null) tqc.close();
            }
        }
        return conversationCount;
    }

    /**
     * Gets the campaign count for this instance. The campaign count is the count of all the customers
     * that are subscribed to the campaign that is referred by the interaction of this instance.
     * @return The number of customers that are subscribed to the campaign that is referred by this instance.
     * @throws AbortTQException If it crosses the Maximum retry limit.
     * @throws BadTQException If the audience couldn't be calculated for the campaign.
     * @throws BadTQException If an error occurs during communication with the database, or the udate statement fails for some reason.
     */
    public int getCampaignCount() throws AbortTQException, BadTQException {
        UserRow user = CRMRuntime.getInstance().getUser();
        if (campaignCount == 0) {
            TQCounts tqc = null;
            int retries = 0;
            try {
                tqc = new TQCounts(conversationID, cr.getID(), user);
                // Unlike the conversation and segment counts, the campaign count is always
                // recalculated on first use, whatever its status.
                tqc.updateCampaignCount();
                while (tqc.getCampaignStatus() == TQCounter.CALCULATING) {
                    if (!sleepAndRetry(retries++)) {
                        throw new AbortTQException("Calculation has been in progress for over " +
                                (int) Math.pow(2, MAX_RETRIES + 1) / 60 + " hours " +
                                "for campaign " + cr.getID() + "; please recalculate audience until successfully " +
                                "completed before re-activating this interaction.");
                    }
                }
                if (tqc.getCampaignStatus() != TQCounter.CALCULATED) {
                    throw new BadTQException("Could not calculate audience for campaign " + cr.getID());
                }
                campaignCount = (int) tqc.getCampaignCount();
            } finally {
                if (tqc != null) tqc.close();
            }
        }
        return campaignCount;
    }

    /**
     * Gets the segment count that is specified for a particular segment that belongs to this instance's segment model.
     * @param segmentID Unique identification number of the segment whose count is needed.
     * @return The segment count specified for this segment.
     * @throws AbortTQException If a segment has been crossed the Maximum retry limit.
     * @throws BadTQException If the audience couldn't be calculated for a segment, or an error occurs while communicating with the database while
     *         fetching data, an update statement fails for some reason.
     */
    public int getSegmentCount(long segmentID) throws AbortTQException,
            BadTQException {
        UserRow user = CRMRuntime.getInstance().getUser();
        if (segmentID != holdSegmentID) {
            TQCounts tqc = null;
            int retries = 0;
            try {
                tqc = new TQCounts(conversationID, cr.getID(), user);
                if (tqc.getSegmentStatus(segmentID) == TQCounter.UNCALCULATED
                        || tqc.getSegmentStatus(segmentID) == TQCounter.ERROR) {
                    // auto-calculate the count
                    tqc.updateSegmentCount(segmentID);
                    Debug.kcassert(tqc.getSegmentStatus(segmentID) != TQCounter.CALCULATING);
                }
                while (tqc.getSegmentStatus(segmentID) == TQCounter.CALCULATING) {
                    if (!sleepAndRetry(retries++)) {
                        throw new AbortTQException("Calculation has been in progress for over " +
                                ( int ) Math.pow( 2, MAX_RETRIES + 1 ) / 60 + " hours " +
                                "for segment " + segmentID + " in campaign " + cr.getID() +
                                "; please recalculate audience until successfully " +
                                "completed before re-activating this interaction.");
                    }
                }
                if (tqc.getSegmentStatus(segmentID) != TQCounter.CALCULATED) {
                    throw new BadTQException("Could not calculate audience for segment " + segmentID +
                            " in campaign " + cr.getID());
                }
                segmentCount = (int) tqc.getSegmentCount(segmentID);
                holdSegmentID = segmentID;
            } finally {
                if (tqc != null) tqc.close();
            }
        }
        return segmentCount;
    }


    /**
     * Gets the parent count for a segment.
     * @param segmentID Unique identification number of the segment whose parent count is needed.
     * @return The parent count for this segment.
     * @throws AbortTQException If a segment has been crossed the Maximum retry limit.
     * @throws BadTQException If the audience couldn't be calculated for a segment, or an error occurs while communicating with the database while
     *         fetching data, an update statement fails for some reason.
     */
    public int getParentCount(long segmentID) throws AbortTQException, BadTQException {
        // A non-zero segment's parent audience is the campaign; segment 0 falls back to the whole
        // conversation.
        if (segmentID != 0) return getCampaignCount();
        else return getConversationCount();
    }

    /**
     * Causes the current thread to sleep for an exponentially growing amount of time to allow other threads to 
     * make forward progress to give an outcome for an already existent wait condition, so that the caller
     * can check again whether the outcome is available.
     * @param retries Number of intervals that have been made so far in sleep - retry cycles.
     * @return true if the thread slept and the caller should retry, false if the retry limit is reached.
     */
    private static boolean sleepAndRetry(int retries) {
        // retries 0..5 sleep 2^retries minutes (retries 3 gives 8 minutes); the seventh call
        // returns false without sleeping.
        if (retries < MAX_RETRIES) {
            Util.sleepMs(60000 * ( int ) Math.pow(2, retries)); // exponential backoff for 1, 2, 4, 8, 16, 32 minutes
            return true;
        }
        return false;
    }
}
