/*
 * Serves as the single accessor for the CUST_SUBSCRIPTION table, through a static instance created
 * when the class loads and returned by getInstance. getSubscription only builds an unsaved row
 * with the two ids filled in. The getCustSubscription, getCustSubscriptions and chunk methods each
 * build a parameterised DataSelect and run it through the inherited getRow or getRows. The
 * overloads that take a TransactionManager attach it to the select before running it.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * This class defines the rows of the CUST_subscription TABLE in the database.
 */

public final class CustSubscriptionTable extends NormalDataTable {

    private static CustSubscriptionTable table = new CustSubscriptionTable();

    public static CustSubscriptionTable getInstance() {
        return table;
    }

    private CustSubscriptionTable() {
        super("CUST_SUBSCRIPTION");
    }

    /**
     * Creates a new subscription row for the given customer and conversation
     * 
     * @param customer
     * @param conversation
     * @return the new CustSubscriptionRow
     */
    public CustSubscriptionRow getSubscription(CustomerRow customer,
            ConversationRow conversation) {
        // The cast relies on createRow producing a CustSubscriptionRow for this table. Nothing is
        // stored until that row's insert or update runs.
        CustSubscriptionRow row = (CustSubscriptionRow) createRow();

        row.setCustomerID(customer.getID());
        row.setConversationID(conversation.getID());

        return row;
    }

    /**
     * Gets the subscription row for the given customer and conversation
     * 
     * @param customer
     * @param conversation
     * @return the matching CustSubscriptionRow
     */
    public CustSubscriptionRow getRow(CustomerRow customer,
            ConversationRow conversation) {
        // Only the customer's id is taken here; the conversation is passed on whole, and its id is
        // read inside getCustSubscription.
        return getCustSubscription(conversation, customer.getID());
    }

    /**
     * Returns the customer's subscription to the given conversation.
     */
    public CustSubscriptionRow getCustSubscription(ConversationRow conv,
            long custID) {
        return getCustSubscription(conv.getID(), custID);
    }

    public CustSubscriptionRow getCustSubscription(long convID, long custID) {
        String where = "CUSTOMER_ID = ? and CONVERSATION_ID = ?";
        // Parameters bind in placeholder order: the customer id goes first and the conversation id
        // second, even though the method takes convID first. Swapping the addParam calls would
        // query the wrong pair.
        DataSelect ds = new DataSelect(where);
        ds.addParam(custID);
        ds.addParam(convID);
        return (CustSubscriptionRow) getRow(ds);
    }

    public CustSubscriptionRow getCustSubscription(TransactionManager txnMgr,
            long convID, long custID) {
        String where = "CUSTOMER_ID = ? and CONVERSATION_ID = ?";
        DataSelect ds = new DataSelect(where);
        // The select carries the caller's transaction manager; apart from that the query and
        // binding order match the overload above.
        ds.setTransactionManager(txnMgr);
        ds.addParam(custID);
        ds.addParam(convID);
        return (CustSubscriptionRow) getRow(ds);
    }

    public VArray getCustSubscriptions(CustomerRow cust) {
        DataSelect ds = new DataSelect("CUSTOMER_ID = ?");
        ds.addParam(cust.getID());
        // Returns every subscription row for the customer, across all conversations.
        return getRows(ds);
    }

    public VArray getCustSubscriptions(TransactionManager txnMgr,
            CustomerRow cust) {
        DataSelect ds = new DataSelect("CUSTOMER_ID = ?");
        ds.setTransactionManager(txnMgr);
        ds.addParam(cust.getID());
        return getRows(ds);
    }

    public VArray getCustomerByConversationIdByChunk(long conversationId,
            long startId, long chunk_count) {

        // Matches a half-open range of customer ids, [startId, startId + chunk_count). For
        // example, startId 1000 with chunk_count 500 matches ids 1000 to 1499. Stepping startId by
        // chunk_count therefore covers ids without overlap. If the sum overflows, the upper bound
        // wraps negative and the chunk matches nothing for a non-negative startId.
        String where = " CONVERSATION_ID = ? and CUSTOMER_ID >= ? and CUSTOMER_ID < ? ";
        DataSelect ds = new DataSelect(where);
        ds.addParam(conversationId);
        ds.addParam(startId);
        ds.addParam(startId + chunk_count);

        return getRows(ds);
    }

    public VArray getCustomerByConversationIdByChunk_TE(long conversationId,
            long startId, long chunk_count) {
        // Same chunk as above, ordered by customer id
        String where = " CONVERSATION_ID = ? and CUSTOMER_ID >= ? and CUSTOMER_ID < ? order by CUSTOMER_ID";
        DataSelect ds = new DataSelect(where);
        ds.addParam(conversationId);
        ds.addParam(startId);
        ds.addParam(startId + chunk_count);

        return getRows(ds);
    }

}
