package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.eventloader.IgnoreSubscriptionStatus;

import java.util.List;

/**
 * <p>This class contains a set of static methods used in determining
 * the SQL queries needed to get lists of customers.</p>
 */
class TQStaticQuery extends CRMObject {
    /**
     * All methods are static - so there is no reason to instantiate or extend this class.
     */
    private TQStaticQuery() { /* never called */ }

    /**
     *  This method constructs the query string for getting all the candidates for the stage-now
     *  process that:
     *  <ol>
     *  <li> if SMS is required, then the customer has an SMS number
     *  <li> if they are included in the group detail for the instance
     *  </ol>
     *
     * @param tqSetup    Customer information.
     */
    public static String getStageNow(TQPrepSetup tqSetup) {
        InstanceQueueRow ir = tqSetup.getInstance();

        // The outer query keys on CUSTOMER_ID, so the inner group by makes each customer appear
        // once even if they are in several groups. A disabled flag of null counts as enabled.
        String sql = TQSelectLists.getSelect("CUSTOMER_MASTER") +
                     "from CUSTOMER_MASTER \n" +
                     "where CUSTOMER_MASTER.CUSTOMER_ID in ( \n" +
                     TQSelectLists.getSelect("USER_MASTER") +
                     "from INTERACTION_GROUP_DETAIL,USER_MASTER,GROUP_DETAIL \n" +
                     "where INTERACTION_GROUP_DETAIL.INTERACTION_ID = " + ir.getInteractionID() + " \n" +
                     "and INTERACTION_GROUP_DETAIL.GROUP_ID = GROUP_DETAIL.GROUP_ID \n" +
                     "and USER_MASTER.USER_ID = GROUP_DETAIL.USER_ID \n" +
                     "and " + Database.getSQLFunction().getNVL("USER_MASTER.DISABLED_IND","'N'") + " = 'N' \n" +
                     "group by USER_MASTER.CUSTOMER_ID) \n";

         // The SMS number filter applies only in sending mode 1 with send handler 0. Any other
         // handler adds no filter here.
         if (ir.getInteraction().getMsgSendingMode() == 1 &&
             ir.getInteraction().getSendHandlerId() == 0) {
            sql = sql + " and CUSTOMER_MASTER.SMS_NUMBER IS NOT NULL \n";
        }

        return sql;
    }

    /**
     * This method creates a query to return a staged event. Recyclable
     * instances use the event queue query instead.
     */
    public static String getSingleCustomerEvent(TQPrepSetup tqSetup, StringBuilder whereHelper) {
        // A missing event fails here. The event's ID is read later when the queue query is built.
        Debug.kcassert(tqSetup.getEvent() != null,
                "Can't get single-customer events for non-existent event");

        InstanceQueueRow ir = tqSetup.getInstance();

        // Recyclable instances skip the staging check below and read every matching event queue
        // row, not just the one for this event queue ID. Passing a null whereHelper makes that
        // query complete.
        if(ir.isRecyclable()) {
            return getCustomersForEvent(tqSetup, whereHelper);
        }
        
        // A non-recyclable instance expects the customer's event queue entry
        // to still be staging.
        EventQueueRow eqr =
            (EventQueueRow)EventQueueTable.getInstance().getRow(tqSetup.getEventQueueID());

        // Only a row still in staging is valid for a non-recyclable instance. Its customer ID
        // alone selects the customer.
        Debug.kcassert(eqr.isStaging(),
                "EventQueue record "+eqr.getID()+
                 "  should be staging since instance "+ir.getID()+" isn't recyclable.");

        String sql = TQSelectLists.getSelect("CUSTOMER_MASTER")+
                     " from CUSTOMER_MASTER "+
                     " where CUSTOMER_ID"+
                     " = "+eqr.getCustomerID();

        if (ir.getInteraction().getMsgSendingMode() == 1 &&
            ir.getInteraction().getSendHandlerId() == 0) {
            sql = sql + " and CUSTOMER_MASTER.SMS_NUMBER IS NOT NULL ";
        }

        return sql;
    }

    /**
     * Returns the basic query (hopefully with hints) for getting the set of customers that
     * are able to be placed in the expected _status_. If a where builder is passed in, the
     * where clause is written to it instead of being appended to the query.
     */
    private static String getCustomersForEvent(TQPrepSetup tqSetup, StringBuilder where) {
        // This flag must be taken before the null check replaces where. It decides whether the
        // where clause goes to the caller or is appended to the query.
        boolean whereRequested = (where != null);
        if (where == null) {
        	where = new StringBuilder();
        }

        /* String builder that contains the "from" clause of the query*/
        String fromTables = null;
        String withSMSNumber = "";

        InstanceQueueRow ir = tqSetup.getInstance();

        //	If this is an SMS campaign, include SMS number
        boolean isSMSOnly  = ir.getInteraction().getMsgSendingMode() == 1;


        // Outside mode 1 no CUSTOMER_MASTER join is needed, since no SMS number is selected.
        if (!isSMSOnly) {
            fromTables= " from EVENT_QUEUE eq \n";
        }
        else {
            // With a caller-supplied where builder, the join condition cannot sit in the where
            // text. So the ANSI join puts it in the from clause, and withSMSNumber becomes only a
            // newline.
            if (whereRequested) {
                // a separate where clause is built, so the join goes in the from clause
                fromTables= " from EVENT_QUEUE eq \n"+
                           " INNER JOIN CUSTOMER_MASTER cm ON cm.customer_id = eq.customer_id \n";
                withSMSNumber = "\n";
            }
            else {
                // old-style join, with the join condition in the where clause
                fromTables = " from EVENT_QUEUE eq, CUSTOMER_MASTER cm \n";
                // This join condition goes into the where clause. Without it the comma join would
                // pair every queue row with every customer.
                withSMSNumber = " and eq.CUSTOMER_ID = cm.CUSTOMER_ID\n";
            }

        }

        StringBuffer sb = new StringBuffer(2000);
        sb.append("select "+
                        Database.getSQLFunction().getSQLHint("ORDERED INDEX(eq,eventq_stcd_schdate) INDEX(cs,pk_cust_subscription)")+
                        Database.getSQLFunction().getNVL("eq.CUSTOMER_ID", "0")+" CUSTOMER_ID, "+
                        " eq.EVENT_QUEUE_ID, "+
                        " eq.INSERT_DATETIME eqInsertTime, \n");

        // Expired rows get 99 and live rows get 3, e.g. an EXPIRATION_DATE one hour ago gives
        // sign(-3600) = -1, so 99. A null expiration is replaced by SYSDATE plus one, so the sign
        // is positive and the row gets 3.
        sb.append(    Database.getSQLFunction().decode("sign(" +
                          Database.getSQLFunction().diffTime(
                                // 1st argument - expiration date (or a day from now) minus current date
                                Database.getSQLFunction().getNVL("eq.EXPIRATION_DATE",
                                               Database.getSQLFunction().addTime(Database.SYSDATE, 1))+
                                               " - "+Database.SYSDATE,
                                "seconds")+")"
                                , "-1", "99", "3") + " eqStatusCode \n");

        // The leading comma continues the select list after eqStatusCode.
        if (isSMSOnly) {
            sb.append(" , cm.SMS_NUMBER");
            sb.append(Util.newLine);
        }

        sb.append(fromTables);

        where.append(" where eq.CONVERSATION_ID = ");
        where.append(ir.getInteraction().getCampaign().getConversationID());
        where.append(Util.newLine);

        where.append(" and eq.EVENT_ID = ");
        where.append(tqSetup.getEvent().getID());
        where.append(Util.newLine);

        where.append(withSMSNumber);

        where.append(" and eq.STATUS_CODE = ").append(EventQueueRow.NEW);
        where.append(Util.newLine);

        where.append(" and ");
        where.append(Database.getSQLFunction().getNVL("eq.EFFECTIVE_DATE",Database.getSQLFunction().subTime(Database.SYSDATE, 1)));
        where.append(" < "+Database.SYSDATE);
        where.append(Util.newLine);

        where.append(" and ");

        where.append(Database.getSQLFunction().getNVL("eq.SEND_MESSAGE_IND","'Y'"));

        where.append(" = 'Y'");

        // When a builder was passed in, the returned query stops after the from clause. The caller
        // must append the builder's text itself, or the query runs unfiltered.
        if (!whereRequested) {
        	sb.append(where.toString());
        }
        return sb.toString();
    }

    /**
     * Returns the basic query (hopefully with hints) for getting the set of customers that
     * are able to be placed in the expected _status_.
     */
    private static String getCustomersForEvent_innerJoin(TQPrepSetup tqSetup) {
        /* String builder that contains the "from" clause of the query*/
        String fromTables = null;

        String withSMSNumber = "";

        InstanceQueueRow ir = tqSetup.getInstance();

        //	If this is an SMS campaign, include SMS number
        boolean isSMSOnly  = ir.getInteraction().getMsgSendingMode() == 1;


        if (!isSMSOnly) {
            fromTables= " from EVENT_QUEUE eq \n";
        }
        else {
            // This version always uses the comma join with the join condition in the where clause,
            // and returns the full query.
            fromTables = " from EVENT_QUEUE eq, CUSTOMER_MASTER cm \n";

            withSMSNumber = " and eq.CUSTOMER_ID = cm.CUSTOMER_ID\n";

        }

        StringBuffer sb = new StringBuffer(2000);
        sb.append("select "+
                        Database.getSQLFunction().getSQLHint("ORDERED INDEX(eq,eventq_stcd_schdate) INDEX(cs,pk_cust_subscription)")+
                        Database.getSQLFunction().getNVL("eq.CUSTOMER_ID", "0")+" CUSTOMER_ID, "+
                        " eq.EVENT_QUEUE_ID, "+
                        " eq.INSERT_DATETIME eqInsertTime, \n");

        sb.append(    Database.getSQLFunction().decode("sign(" +
                          Database.getSQLFunction().diffTime(
                                // 1st argument - expiration date (or a day from now) minus current date
                                Database.getSQLFunction().getNVL("eq.EXPIRATION_DATE",
                                		Database.getSQLFunction().addTime(Database.SYSDATE, 1))+
                                               " - "+Database.SYSDATE,
                                "seconds")+")"
                                , "-1", "99", "3") + " eqStatusCode \n");

        if (isSMSOnly) {
            sb.append(" , cm.SMS_NUMBER");
            sb.append(Util.newLine);
        }

        sb.append(fromTables);

        sb.append(" where eq.CONVERSATION_ID = ");
        sb.append(ir.getInteraction().getCampaign().getConversationID());
        sb.append(Util.newLine);

        sb.append(" and eq.EVENT_ID = ");
        sb.append(tqSetup.getEvent().getID());
        sb.append(Util.newLine);

        sb.append(withSMSNumber);

        sb.append(" and eq.STATUS_CODE = ").append(EventQueueRow.NEW);
        sb.append(Util.newLine);

        sb.append(" and ");
        sb.append(Database.getSQLFunction().getNVL("eq.EFFECTIVE_DATE",Database.getSQLFunction().subTime(Database.SYSDATE, 1)));
        sb.append(" < "+Database.SYSDATE);
        sb.append(Util.newLine);

        sb.append(" and ");

        sb.append(Database.getSQLFunction().getNVL("eq.SEND_MESSAGE_IND","'Y'"));

        sb.append(" = 'Y'");

        return sb.toString();
    }	
    
    /* event customers joined with their subscription status */
    private static String getAllCustomersForEvent(TQPrepSetup tqSetup){
        InstanceQueueRow ir = tqSetup.getInstance();
        int statusCode = 0;
        String eventConversation = null;
        String fromTables = null;
        String withSMSNumber = "";
        boolean isSMSOnly = false;
        
        // By default this is an ANSI left outer join, so event rows with no subscription still
        // come back. Their CUSTOMER_ID is null, which NVL turns into 0.
        fromTables= " from EVENT_QUEUE eq left outer join CUST_SUBSCRIPTION cs \n";        
        // For database type 1 a comma join is used. The outer join then comes from the (+) marker
        // in the where clause built further down.
        if (Database.getType() == Database.ORACLE){
        	fromTables= " from EVENT_QUEUE eq, CUST_SUBSCRIPTION cs \n";
        }
        
        //campaign type
        //OPT IN/OUT will take statuscode = OPT - IN/OUT
        //Other will be 5 or opt in
       if (ir.getInteraction().getMsgSendingMode() == 1) isSMSOnly= true;
       
       // The campaign type picks which subscription status code counts as a match. Types 5 and 6
       // also limit rows to this campaign's conversation.
       if (tqSetup.getCampaignType() == CampaignRow.SUBSCRIBE_CAMPAIGN) {
    	   statusCode = CustSubscriptionRow.OPTING_IN;
           eventConversation = " and eq.CONVERSATION_ID = " + ir.getInteraction().getCampaign().getConversationID() + "\n";
       }
       else if (tqSetup.getCampaignType() == CampaignRow.UNSUBSCRIBE_CAMPAIGN){
    	   statusCode = CustSubscriptionRow.OPTING_OUT;
           eventConversation = " and eq.CONVERSATION_ID = " + ir.getInteraction().getCampaign().getConversationID() + "\n";
       }
       else{
    	   // Other campaign types match on any conversation, so eventConversation is just a blank.
    	   statusCode = CustSubscriptionRow.ACTIVE;
           eventConversation = " ";
           // In mode 1 the SMS number is read from CUSTOMER_MASTER, joined on the subscription's
           // customer. For other campaign types there is no cm alias in the from list.
           if (isSMSOnly){ 
        	   fromTables= " from CUSTOMER_MASTER cm, EVENT_QUEUE eq left outer join CUST_SUBSCRIPTION cs \n";
        	   if (Database.getType() == Database.ORACLE){
               	fromTables= " from EVENT_QUEUE eq, CUST_SUBSCRIPTION cs, CUSTOMER_MASTER cm \n";
               }
               withSMSNumber = " and cs.CUSTOMER_ID = cm.CUSTOMER_ID\n";
           }
        }

        
        StringBuffer sb = new StringBuffer(2000);
        sb.append("select "+
                        Database.getSQLFunction().getSQLHint("ORDERED INDEX(eq,eventq_stcd_schdate) INDEX(cs,pk_cust_subscription)")+
                        Database.getSQLFunction().getNVL("cs.CUSTOMER_ID", "0")+" CUSTOMER_ID, "+
                        " eq.EVENT_QUEUE_ID, "+
                        " eq.INSERT_DATETIME eqInsertTime, \n");
        // The trailing comma is needed because eqStatusCode follows this column.
        if (isSMSOnly)
        	sb.append(" cm.SMS_NUMBER ,\n");

     
        boolean ignoreSubStatus = IgnoreSubscriptionStatus.getInstance().getBoolean();
        
        // When subscription status is ignored, only expiry decides the status code: 99 for
        // expired, 3 otherwise. Otherwise a subscription status other than statusCode gives 100,
        // and a matching one falls through to the expiry check.
        if (ignoreSubStatus)
        	sb.append(Database.getSQLFunction().decode
        			("sign(" + Database.getSQLFunction().diffTime(Database.getSQLFunction().getNVL("eq.EXPIRATION_DATE",
                                Database.getSQLFunction().addTime(Database.SYSDATE, 1))+" - "+Database.SYSDATE,"seconds")+")", "-1", "99", "3") +
                                " eqStatusCode \n");
        else
        	sb.append(Database.getSQLFunction().decode("cs.STATUS_CODE", ""+statusCode,
        					Database.getSQLFunction().decode("sign(" + Database.getSQLFunction().diffTime(Database.getSQLFunction().getNVL("eq.EXPIRATION_DATE",
                                        		Database.getSQLFunction().addTime(Database.SYSDATE, 1))+" - "+Database.SYSDATE,"seconds")+")", "-1", "99", "3"),
                                        		"100")+" eqStatusCode \n");        	
        
        // The conversation condition sits in the where clause under the (+) style join. Under the
        // ANSI form it must go in the ON clause, or the outer join would act as an inner join.
        if (Database.getType() == Database.ORACLE){
        	sb.append(fromTables + " where cs.CONVERSATION_ID = " + ir.getInteraction().getCampaign().getConversationID() + "\n"+
                " and cs.CUSTOMER_ID (+)= eq.CUSTOMER_ID \n"+
                " and eq.EVENT_ID = " + tqSetup.getEvent().getID()+ "\n"+
                eventConversation+"\n"+
                withSMSNumber);
        }
        else{
        	sb.append(fromTables + " on cs.CONVERSATION_ID = " + ir.getInteraction().getCampaign().getConversationID() + "\n"+
                " and cs.CUSTOMER_ID = eq.CUSTOMER_ID \n"+
                " where eq.EVENT_ID = " + tqSetup.getEvent().getID()+ "\n"+
                eventConversation+"\n"+
                withSMSNumber);
        }
        // Both branches leave the statement open inside a where clause, so these conditions can
        // always start with "and".
        sb.append(" and eq.STATUS_CODE = "+EventQueueRow.NEW+"\n"+
                " and " + Database.getSQLFunction().getNVL("eq.EFFECTIVE_DATE",Database.getSQLFunction().subTime(Database.SYSDATE, 1)) + " < " + Database.SYSDATE );
        return sb.toString();
    }

    /**
     *  This method constructs the query string for getting all the candidates to be added to the instances
     *  queue for subscriber curriculum instances.
     *
     * @param tqSetup    Customer information.
     */
    public static String getNextCurriculum(TQPrepSetup tqSetup) {
        InstanceQueueRow ir = tqSetup.getInstance();
        // The previous message number is messageNumber minus one. For message 1 this looks for
        // number 0.
        long messageNumber = ir.getInteraction().getCurriculumMessageNumber();

        // Subscribers who got the previous curriculum message within the message window,
        // minus those already queued for this message.
        if (!Database.isMySql()) {
            // The window is computed from the message interval. With an interval of 7 it spans
            // SYSDATE-14 to SYSDATE-7, in whatever units subTime uses. The float product is
            // truncated to int, so an interval of 2.6 gives 5 and 2.
            return TQSelectLists.getSelect("CUST_SUBSCRIPTION")+
                "from CUST_SUBSCRIPTION, CUSTOMER_QUEUE, INSTANCE_QUEUE \n"+
                "where CUST_SUBSCRIPTION.CONVERSATION_ID = "+ir.getInteraction().getCampaign().getConversationID()+" \n"+
                "and CUST_SUBSCRIPTION.STATUS_CODE = "+CustSubscriptionRow.ACTIVE+" \n"+
                "and CUST_SUBSCRIPTION.CUSTOMER_ID = CUSTOMER_QUEUE.CUSTOMER_ID \n"+
                "and CUSTOMER_QUEUE.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID \n"+
                "and INSTANCE_QUEUE.CAMPAIGN_ID = "+ir.getInteraction().getCampaignID()+"\n"+
                "and INSTANCE_QUEUE.CURRICULUM_MSG_NUM = "+(messageNumber-1) + " \n"+
                "and INSTANCE_QUEUE.LAST_EXECUTION_DATE between "+
                    Database.getSQLFunction().subTime(Database.SYSDATE, (int)(2.0F * ir.getInteraction().getCampaign().getMessageInterval()))+" \n"+
                "" + " and " + Database.getSQLFunction().subTime(Database.SYSDATE, (int)ir.getInteraction().getCampaign().getMessageInterval()) + " \n"+
                Database.MINUS+" \n"+
                TQSelectLists.getSelect("CUSTOMER_QUEUE")+
                "from CUSTOMER_QUEUE, INSTANCE_QUEUE \n"+
                "where CUSTOMER_QUEUE.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID \n"+
                "and INSTANCE_QUEUE.CAMPAIGN_ID = "+ir.getInteraction().getCampaignID()+"\n"+
                "and INSTANCE_QUEUE.CURRICULUM_MSG_NUM = "+messageNumber;
        }

            // we need equivalent logic as the oracle MINUS operation without the
            // MINUS operator.
            StringBuffer sb = new StringBuffer("select (");

            List<String> fields = TQSelectLists.getSelectFields("CUST_SUBSCRIPTION");
            // The same "wrap" field list is used for both the outer select and the "not in" tuple.
            // The column order must match the CUSTOMER_QUEUE select list.
            String fieldList = TQSelectLists.getSelectFieldList("wrap", fields);

            sb.append(fieldList);
            sb.append(") from (\n");
            sb.append(
                TQSelectLists.getSelect("CUST_SUBSCRIPTION")+
                "from CUST_SUBSCRIPTION, CUSTOMER_QUEUE, INSTANCE_QUEUE \n"+
                "where CUST_SUBSCRIPTION.CONVERSATION_ID = "+ir.getInteraction().getCampaign().getConversationID()+" \n"+
                "and CUST_SUBSCRIPTION.STATUS_CODE = "+CustSubscriptionRow.ACTIVE+" \n"+
                "and CUST_SUBSCRIPTION.CUSTOMER_ID = CUSTOMER_QUEUE.CUSTOMER_ID \n"+
                "and CUSTOMER_QUEUE.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID \n"+
                "and INSTANCE_QUEUE.CAMPAIGN_ID = "+ir.getInteraction().getCampaignID()+"\n"+
                "and INSTANCE_QUEUE.CURRICULUM_MSG_NUM = "+(messageNumber-1) + " \n"+
                "and INSTANCE_QUEUE.LAST_EXECUTION_DATE between "+
                    Database.getSQLFunction().subTime(Database.SYSDATE, (int)(2.0F * ir.getInteraction().getCampaign().getMessageInterval()))+" \n"+
                "" + " and " + Database.getSQLFunction().subTime(Database.SYSDATE, (int)ir.getInteraction().getCampaign().getMessageInterval()) + " \n"
            );

            // A derived table needs an alias on MySQL: "wrap", as the field list is prefixed.
            sb.append(") wrap where (");
            sb.append(fieldList);
            sb.append(") not in (\n");
            sb.append(
                TQSelectLists.getSelect("CUSTOMER_QUEUE")+
                "from CUSTOMER_QUEUE, INSTANCE_QUEUE \n"+
                "where CUSTOMER_QUEUE.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID \n"+
                "and INSTANCE_QUEUE.CAMPAIGN_ID = "+ir.getInteraction().getCampaignID()+"\n"+
                "and INSTANCE_QUEUE.CURRICULUM_MSG_NUM = "+messageNumber
            );
            sb.append( "\n)");
            return sb.toString();
    }

    /**
     *  This method constructs the query string for getting all the candidates for a seed list used in an
     *  instance queue.
     *
     * @param tqSetup    Customer information.
     */
    public static String getSeedList(TQPrepSetup tqSetup, boolean includeSeedForAll) {
        // On MySQL the MINUS is expressed as a "not in" subquery.
        if(Database.isMySql() && includeSeedForAll) {
            StringBuffer sb = new StringBuffer("select (");

            List<String> fields = TQSelectLists.getSelectFields("CUSTOMER_MASTER");
            // The "seed1" prefix must match the alias given to the derived table below.
            String fieldList = TQSelectLists.getSelectFieldList("seed1", fields);

            sb.append(fieldList);
            sb.append(") from (\n");            
            sb.append(
                TQSelectLists.getSelect("CUSTOMER_MASTER") + getSeedWhereClause(tqSetup.getInstance())
            );
            
            // The derived table is named seed1 so the prefixed fields in the outer select resolve.
            sb.append(") seed1 where (");
            sb.append(fieldList);
            sb.append(") not in (\n");
            sb.append(                
                TQSelectLists.getSelect("CUSTOMER_QUEUE") + getSeedSubtract(tqSetup.getInstance())
                + "\n) \n"
            );
            return sb.toString();            
        }
               
        // MINUS removes customers already queued for this instance. Both selects must return the
        // same number and type of columns.
        return TQSelectLists.getSelect("CUSTOMER_MASTER") + getSeedWhereClause(tqSetup.getInstance()) 
                    + (includeSeedForAll ? Database.MINUS+"\n" + TQSelectLists.getSelect("CUSTOMER_QUEUE") + getSeedSubtract(tqSetup.getInstance()) : "");
    }
    
    
    /**
     *  This method constructs the query string for getting customer seed list
     *
     * @param tqSetup    Customer information.
     */
    public static String getSeedList(TQPrepSetup tqSetup, InstanceQueueRow ir, boolean includeSeedForAll) {
        // On MySQL the MINUS is expressed as a "not in" subquery.
        if(Database.isMySql() && includeSeedForAll) {
            StringBuffer sb = new StringBuffer();
            String fieldList = "";
            // The field count decides the parentheses. A single field is wrapped as (f), and
            // several fields are printed bare, since the whole list is already parenthesised in
            // "not in".
            int imax = 0;
                    
            // a single selected field is wrapped in parentheses
            fieldList = TQSelectLists.getSelectFieldListWithAlias("CUSTOMER_MASTER", "seed2", ir);
            // The count must come from the same ir-specific field set as fieldList, or the
            // parentheses would not match the columns.
            imax = TQSelectLists.getSelectFields("CUSTOMER_MASTER", ir).size();
            sb.append("select ");
            if(imax < 2) sb.append("(");
            sb.append(fieldList);
            if(imax < 2) sb.append(")");
            sb.append(" from (\n");            
            sb.append(TQSelectLists.getSelect("CUSTOMER_MASTER", ir));
            sb.append(getSeedWhereClause(ir));
            
            // The seed2 alias must match the prefix passed to getSelectFieldListWithAlias above.
            sb.append(") seed2 where (");
            sb.append(fieldList);
            sb.append(") not in (\n");
            sb.append(TQSelectLists.getSelect("CUSTOMER_QUEUE", ir));
            sb.append(getSeedSubtract(ir));
            sb.append("\n)");
            return sb.toString();            
        }
               
        return TQSelectLists.getSelect("CUSTOMER_MASTER", ir) + getSeedWhereClause(ir) 
                    + (includeSeedForAll ? Database.MINUS+"\n" + TQSelectLists.getSelect("CUSTOMER_QUEUE", ir) + getSeedSubtract(ir) : "");
    }

    /* The customer master select and the customer queue select generation methods are shared,
     * across the two getSeedList forms. create a local method to start the where clause
     */

    private static String getSeedWhereClause(InstanceQueueRow ir) {
        // Seed customers come from groups linked to this campaign, counting only users whose
        // DISABLED_IND is 'N' or null.
        String query =
            " from CUSTOMER_MASTER,CAMPAIGN_GROUP_DETAIL,USER_MASTER,GROUP_DETAIL \n"+
            "where CAMPAIGN_GROUP_DETAIL.CAMPAIGN_ID = "+ir.getInteraction().getCampaignID()+" \n"+
            "and CAMPAIGN_GROUP_DETAIL.GROUP_ID = GROUP_DETAIL.GROUP_ID \n"+
            "and USER_MASTER.USER_ID = GROUP_DETAIL.USER_ID \n"+
            "and "+Database.getSQLFunction().getNVL("USER_MASTER.DISABLED_IND","'N'")+" = 'N' \n"+
            "and CUSTOMER_MASTER.CUSTOMER_ID = USER_MASTER.CUSTOMER_ID \n";

        if (ir.getInteraction().getMsgSendingMode() == 1 &&
            ir.getInteraction().getSendHandlerId() == 0) {
            query = query + " and CUSTOMER_MASTER.SMS_NUMBER IS NOT NULL \n";
        }

        return query;
    }

    private static String getSeedSubtract(InstanceQueueRow ir) {
        // Subtracts only customers already queued for this instance, not for the whole campaign.
        return " from CUSTOMER_QUEUE where CUSTOMER_QUEUE.INSTANCE_ID = "+ir.getID()+"\n";
    }
}
