package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.TargetingQueryRow;

import java.sql.SQLException;

/** TQComponents assembler for tables and conditions according to the various multiple factors.
 */

public class TQAudience extends CRMObject {
    /**
     * Zero means no segment; segments of order 999 also leave it at zero.
     */
    private long segmentID = 0;
    private int segOrder = 0;
    private long conversationID = 0;
    private long targetingQueryID = 0;
    private long eventQueueID = 0;
    /**
     * Positive only for estimated counts; it caps RANDOM_ID.
     */
    private int hiRandomID = 0;
    private InstanceQueueRow instance = null;
    private CampaignRow campaign = null;

    public TQComponents tqc = null;
    public TQRandomSegments tqrs = null;

    private boolean allSegments = false;
    private boolean unioned = false;
    
    private String sql = null;
    private int msgSendingMode = 0;
    
    /**
     * Constructor
     * @param tqSetup
     * @param segmentID
     * @throws SQLException
     * @throws BadTQException
     */
    public TQAudience(TQPrepSetup tqSetup, long segmentID) 
        throws SQLException, BadTQException
    {
        // Uses the setup's current instance, unlike the constructor taking an InstanceQueueRow.
        instance = tqSetup.getInstance();
        init(tqSetup, segmentID);
    }

    /**
     * Constructor
     * @param tqSetup
     * @param ir
     * @throws SQLException
     * @throws BadTQException
     */
    public TQAudience(TQPrepSetup tqSetup, InstanceQueueRow ir) 
        throws SQLException, BadTQException
    {
        instance = ir;
        // Marks all-segment prep so buildSQL uses the instance-specific select list.
        allSegments = true;
        
        init(tqSetup, ir.getSegmentID());
    }

    /**
     * Constructor
     * @param tqSetup
     * @throws SQLException
     * @throws BadTQException
     */
    public TQAudience(TQPrepSetup tqSetup) 
        throws SQLException, BadTQException
    {
        this(tqSetup, 0L);
    }

    /**
     * Constructor
     * @param tqp
     * @throws BadTQException
     * @throws SQLException
     */
    public TQAudience(TQParser tqp) 
        throws BadTQException, SQLException
    {
        // -1 matches neither sending mode 1 nor any instance mode, so filter 5 is not added.
        this(tqp, -1 /* use default */);
    }

    /**
     * Constructor
     * @param tqp
     * @param msgSendingMode
     * @throws BadTQException
     * @throws SQLException
     */
    public TQAudience(TQParser tqp, int msgSendingMode)
        throws BadTQException, SQLException
    {
        this(tqp, 0L, msgSendingMode);
    }

    /**
     * Constructor
     * @param tqp
     * @param segmentID
     * @param msgSendingMode
     * @throws SQLException
     * @throws BadTQException
     */
    public TQAudience(TQParser tqp, long segmentID, int msgSendingMode)
        throws SQLException, BadTQException
    {
        // Parser-built audiences have no instance, so follow-up and send-handler checks treat it
        // as absent.
        campaign = (CampaignRow) CampaignTable.getInstance().
            getRow(tqp.getCampaignID());

        if (tqp.estimateCount()) {
            hiRandomID = tqp.getCountUpperBound();
        }

        conversationID = tqp.getConversationID();
        this.segmentID = segmentID;
        tqc = new TQComponents();
        this.msgSendingMode = msgSendingMode;

        sql = buildComponents();
    }

    /**
     * Getter - targeting query id <code> targetingQueryID</code>
     * @return long
     */
    public long getTargetingQueryID() {
        return targetingQueryID;
    }

    /**
     * Getter - event queue id <code>eventQueueID</code>
     * @return long
     */
    public long getEventQueueID() {
        return eventQueueID;
    }

    /**
     * Getter - conversation id <code>conversationID</code>
     * @return long
     */
    public long getConversationID() {
        return conversationID;
    }

    /**
     * Getter - TQComponents object <code>tqc</code>
     * @return TQComponents
     */
    public TQComponents getTQComponents() {
        return tqc;
    }

    /**
     * Checker whether it's follow-up campaign
     * @return boolean true if it's follow-up campaign
     */
    public boolean isFollowup() {
        if (instance == null) {
            return false;
        }
        return (instance.getInteraction().getType() == 3);
    }

    /**
     * Checker whether it's a union query on segment
     * @return boolean true if it's union
     */
    public boolean isSubqueryUnioned() {
        return unioned;
    }

    /**
     * Checker whether it's a estimating count query
     * @return boolean true if an upper bound for the random id is set
     */
    private boolean isEstimatedCountingQuery() {
        return (hiRandomID > 0);
    }

    /**
     * Initialize parameters
     * @param tqSetup
     * @param segmentID
     * @throws SQLException
     * @throws BadTQException
     */
    private void init(TQPrepSetup tqSetup, long segmentID) 
        throws SQLException, BadTQException
    {
        SegmentRow sr = null;

        if (segmentID > 0) {
            sr = (SegmentRow) SegmentTable.getInstance().getRow(segmentID);
            segOrder = sr.getOrder();
            // Segment 999 keeps segmentID zero so its targeting queries are not applied.
            if (segOrder != SegmentRow.LEFT_OVER ) {
                this.segmentID = segmentID;
            }
        }

        this.tqrs = tqSetup.getRandomSegments();
        this.eventQueueID = tqSetup.getEventQueueID();
        // Campaign and conversation come from the instance when one is present.
        if (instance != null) {
            this.campaign = instance.getInteraction().getCampaign();
            this.conversationID = campaign.getConversationID();
        }
        tqc = new TQComponents();

        if (instance != null) {
            msgSendingMode = instance.getInteraction().getMsgSendingMode();
        }

        sql = buildComponents();
    }

    /**
     * Assemble the components referring the targeting query <code>TQFilters</code>
     * @param targetingQueryID 
     * @throws BadTQException
     */
    private void popFilters(long targetingQueryID)
        throws BadTQException
    {
        this.targetingQueryID = targetingQueryID;
        TQFilters.pop(this);
    }

    /**
     * Getter - SQL string of the components <code>sql</code>
     * @return String
     */
    public String getSQL() {
        return sql;
    }

    /**
     * Build the components referring filters, segment model and sending modes
     * @return String
     * @throws SQLException
     * @throws BadTQException
     */
    private String buildComponents() 
        throws SQLException, BadTQException
    {
        if (isFollowup()) {
            return getFollowupSQL();
        }

        // Segment targeting queries are skipped when random segments are in use.
        if (segmentID != 0 && tqrs == null) {
            VArray vtq = TQSegmentModel.getTargetingQueryIDs(segmentID);
            for (int i = 0; i < vtq.size(); i++) {
                long tmp = ((Long) vtq.elementAt(i)).longValue();
                if (tmp > 0) {
                    popFilters(tmp);
                }
            }
        }

        if (campaign == null || campaign.getID() == 0) {
            popFilters(TargetingQueryRow.ALL_SUBSCRIBERS);
        } else {
            popFilters(campaign.getTargetingQueryID() == 0
                       ? TargetingQueryRow.ALL_SUBSCRIBERS
                       : campaign.getTargetingQueryID());

            // Targeting query ids of 5 and above also get query 1 applied.
            if (targetingQueryID >= TargetingQueryRow.MIN_NORMAL_ID) {
                // this was a preset, add its companion
                popFilters(TargetingQueryRow.ALL_SUBSCRIBERS);
            }
        }

        // Mode 1 without a send handler adds filter 5.
        if ((msgSendingMode == 1) &&
            (instance == null ||
             instance.getInteraction() == null ||
             instance.getInteraction().getSendHandlerId() == 0)) {
            popFilters(TargetingQueryRow.ONLY_SMS_CUSTOMERS);
        }

        return buildSQL();
    }

    /**
     * Get the SQL string of the components with the options of follow-up campaign
     * @return String
     * @throws BadTQException
     */
    private String getFollowupSQL()
        throws BadTQException
    {
        popFilters(instance.getInteraction().getFollowupTQID());
        popFilters(TargetingQueryRow.ALL_SUBSCRIBERS);

        if ((msgSendingMode == 1) &&
            (instance.getInteraction().getSendHandlerId() == 0)) {
            popFilters(TargetingQueryRow.ONLY_SMS_CUSTOMERS);
        }
        addFollowupJoin();
        return buildSQL();
    }

    /**
     * Add the join clauses for the follow-up campaign
     */
    private void addFollowupJoin() {

        // Outer-joined positive sets are limited to customer history rows with status 1.
        if (tqc.isOuterJoined() && !tqc.isMinusSet()) {
            // filter out until the customer received the most
            // recent one.

            tqc.addTable("CUSTOMER_HISTORY_V");
            tqc.addWhere("CUSTOMER_HISTORY_V.STATUS_CODE = 1");
        }

        if (tqc.getTableCount() == 0) {
            return;
        }

        // Restricts to customers of the parent message in the same segment.
        String joinTable = tqc.addJoinTable("INSTANCE_QUEUE");
        tqc.addWhere(joinTable + ".MESSAGE_ID = " +
                     instance.getInteraction().getParentMessageID());
        tqc.addWhere(joinTable + ".SEGMENT_ID = " + instance.getSegmentID());

        // Runs once more for the minus side, then restores the flag; the isMinusSet check stops
        // deeper recursion.
        if (!tqc.isMinusSet()) {
            tqc.setMinus();
            addFollowupJoin();
            tqc.resetMinus();
        }
    }

    /**
     * Add the join clauses referring the targeting query type and random segment instances
     * @throws BadTQException
     */
    private void addCustomerJoins()
        throws BadTQException
    {
        String joinTable = null;

        // Query 2 selects from CUSTOMER_MASTER; all others use subscriptions.
        if (targetingQueryID == TargetingQueryRow.ALL_VALID_CUSTOMERS) {
            joinTable = tqc.addJoinTable("CUSTOMER_MASTER");
            tqc.addWhere(joinTable + ".STATUS_CODE = " +
                         CustomerRow.VALID);
        } else {
            joinTable = tqc.addJoinTable("CUST_SUBSCRIPTION");
            if (tqrs != null) {
                //adding conditon for random id range for trial or prefetching
                tqc.addWhere(joinTable + ".RANDOM_ID" +
                             " between " + tqrs.getRandomModLo(segOrder) +
                             " and " + tqrs.getRandomModHi(segOrder));
            } else if (isEstimatedCountingQuery()) {
                tqc.addWhere(joinTable + ".RANDOM_ID" + " < " + hiRandomID);
            }
        }

        tqc.setSelectTable(joinTable);
        // Builds the minus side once with the same filters; recursion stops because the minus flag
        // is set.
        if (!tqc.isMinusSet()) {
            tqc.setMinus();
            if (isFollowup()) {
                tqc.setSelectTable(); // resets
            } else if (tqc.getTableCount() > 0) {
                popFilters(targetingQueryID);
                addCustomerJoins();
            }
            tqc.resetMinus();
        }
    }

    /**
     * Get the SQL string of the components which refer the targeting query type and random segment instances
     * @return String
     * @throws BadTQException
     */
    private String buildSQL()
        throws BadTQException
    {
        addCustomerJoins();
        // Any minus table makes this piece a subquery that must be parenthesised when unioned.
        unioned = (tqc.minusTables.size() > 0);

        if (allSegments) {
            return tqc.getHeadlessQuery(TQSelectLists.getSelect(instance));
        } else {
            return tqc.getHeadlessQuery();
        }
    }
}
