package com.soltedex.connect.server.logger;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.StringHashtable;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InterestRow;
import com.soltedex.connect.common.db.InterestTable;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LinkContext;
import com.soltedex.connect.common.lib.URLDecoder;
import com.soltedex.connect.common.sysparam.tracker.LogConversionLevel;

/*
* Corresponds to a single entry (data item) in a conversion log. This class
* knows how storage consumers will actually use the conversion log data: that is,
* how to store referral and external conversions, how to get an email address
* out of the parsed data, etc, so that nobody else does.
*/
public class ConversionLogEntry extends MessageLogEntry {

    static final long serialVersionUID = -262965201452274146L;

    private LinkContext linkContext = new LinkContext();
    private StringHashtable detectorData = new StringHashtable();
    private VArray lastClicks; // Vector of LinkContext.

    /**
     * A pending last-click list is resolved once on first access and then dropped, so later calls
     * return the chosen context.
     */
    public LinkContext getLinkContext() {
        //For the past clicks links, select the appropriate link.
        //If none found select the last one.
        if (lastClicks != null) {
            selectLastClick();
            lastClicks = null;
        }
        //For conversions filtered by the "last click", which doesn't contain a custId,
        //retrieve the custId now (after the customer is identified).
        if (linkContext.getCustomerId() == 0) {
            long custId = getCustomerIdFromDetectorData();
            if (linkContext.getLinkId() == 0) {
                setCustomerIdOnly(custId);
            }
            else {
                linkContext.setCustomerId(custId);
                setLinkContext(linkContext);
            }
        }
        return linkContext;
    }

    /**
     * The message context and the local field are kept in step; both must be set together.
     */
    public void setLinkContext(LinkContext linkContext) {
        setMessageContext(linkContext);
        this.linkContext = linkContext;
    }

    /**
     * @param vLastClicks Vector of LinkContext. Must not be empty.
     * A single entry is used directly. With several entries, the first time the
     * LinkContext object is requested the one from the conversation is chosen,
     * if possible; otherwise the one with the latest instance id.
     * If LinkContext.isValid()==false, external conversion.
     */
    public void setLinkContextList(VArray vLastClicks) {
        // With one click there is nothing to choose, so the context is set at once; with more the
        // choice waits until detector data, and so the conversation name, is known.
        Debug.kcassert(!vLastClicks.isEmpty(), "lastClicks is empty.");
        if (vLastClicks.size() == 1) {
            setLinkContext((LinkContext) vLastClicks.firstElement());
        }
        else {
            this.lastClicks = vLastClicks;
        }
    }

    /**
     * Sets a link context that carries only the customer id; instance,
     * event queue and link ids are set to 0.
     * @param custId customer id.
     */
    public void setCustomerIdOnly(long custId) {
        LinkContext lc = new LinkContext();
        lc.setCustomerId(custId);
        lc.setInstanceId(0);
        lc.setEventQueueId(0);
        lc.setLinkId(0);
        setLinkContext(lc);
    }

    /**
     * Receives a URL-encoded string of NV pairs, stores the decoded, lower-cased
     * NV data in 'detectorData'.
     */
    public void setDetectorData(String detectorDataEncoded) {
        // Any earlier detector data is discarded. Names and values are lower-cased, which is why
        // lookups lower-case the name.
        this.detectorData = new StringHashtable();
        VArray nvpairs = Parser.getTokenList(URLDecoder.decode(detectorDataEncoded).toLowerCase(), '&');
        for (int i = 0; i < nvpairs.size(); i++) {
            addDetectorDataPair((String) nvpairs.elementAt(i));
        }
    }

    /** Parses a name-value pair into <code>detectorData</code>. Characters up to the first '=',
     *  if any, are the name; the rest are the value.
     */
    private void addDetectorDataPair(String nvpair) {
        // A token with no '=' is ignored; a duplicate name replaces the earlier value after the
        // assertion.
        int index = nvpair.indexOf('=');
        if (index == -1) {
            return;
        }
        String name = nvpair.substring(0, index);
        String value = nvpair.substring(index + 1);
        Object oldValue = detectorData.put(name, value);
        Debug.kcassert(oldValue == null, "name-value pair repeated: " + name);
    }

    private String getDetectorDataValue(String name) {
        return (String) detectorData.get(name.toLowerCase());
    }

    public boolean isValid() {

        // A pending last-click list counts as valid at every level, since a link context can still
        // be chosen from it.
        switch (LogConversionLevel.getInstance().getInt()) {
            //
            // Based on the value of the parameter LogConversionLevel:
            // 3:  Valid if a LinkID or last clicks are available.
            // 2:  Valid if a CustomerID or last clicks are available.
            // otherwise: Valid if a CustomerID, email address, detector customer id
            //            or last clicks are available.
            //
            case 3:
                if ((linkContext.getLinkId() == 0) && (lastClicks == null)) {
                    return false;
                }
                break;
            case 2:
                if ((linkContext.getCustomerId() == 0) && (lastClicks == null)) {
                    return false;
                }
                break;
            default:
                if ((linkContext.getCustomerId() == 0)
                        && (getEmailAddress() == null)
                        && (getDetectorDataValue(FIELD_CUSTOMER_ID) == null)
                        && (lastClicks == null)) {
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * This calls getLinkContext, so printing can resolve last clicks and query the customer table;
     * toStringRawData shows the fields without side effects.
     */
    public String toString() {
        return "ConversionLogEntry { " + getLinkContext() + "; " + detectorData + " }";
    }

    public String toStringRawData() {
        return "ConversionLogEntry { " + linkContext + "; last clicks: " + lastClicks + "; " + detectorData + " }";
    }

    //--------------------------------------------------------------------------

    // cache of LinkRow retreived by getLink
    private transient LinkRow link = null;

    /** Fetches the link row that's associated with this conversion log entry
     *
     * @return  the link row
     * @throws LogEntryException if the link cannot be found in the database.
     */
    public LinkRow getLink() throws LogEntryException {
        // The fetched row is cached and transient, so it is refetched after deserialization.
        if (link == null) {
            link = fetchLinkRow(getLinkContext().getLinkId());
        }
        if (link == null) {
            throw new LogEntryException("Link not found: " + getLinkContext().getLinkId());
        }
        return link;
    }

    /** Implements the calculation of whether a conversion is a referral.
     * - If a customer id can be derived from the detector data, it is a referral
     *   when it differs from the customer id of the link clicked.
     * - Otherwise the detector email address is compared to the email address
     *   of the link's customer.
     */
    public boolean isReferral() {
        // The flag is never set to true, so calcReferral, with its database lookups, runs on every
        // call.
        if (!isReferralCalculated) {
            isReferral = calcReferral();
        }

        return isReferral;
    }

    private transient boolean isReferralCalculated = false;
    private transient boolean isReferral = false;

    private boolean calcReferral() {

        long dCustId = getCustomerIdFromDetectorData();
        if (dCustId != 0) {
            if (getLinkContext().getCustomerId() != dCustId) {
                Debug.TRV.println("calcReferral: customer ids do not match (referral)");
                return true;
            }
            else {
                Debug.TRV.println("calcReferral: customer ids match (not a referral)");
                return false;
            }
        }
        else { // this is the case where no customer id is avail in the conv log or it could not be found
            // using detectors email address
            String detectorEmailAddress = getEmailAddress();
            if (detectorEmailAddress == null) {
                Debug.TRV.println("calcReferral: no customer id, no email address (not a referral)");
                return false;
            }

            // Reached only when the detector data yields no customer id, either directly or by
            // email.
            CustomerRow cust = CustomerTable.getInstance().getCustomerByID(getLinkContext().getCustomerId());
            if (cust == null) {
                // If a link has been clicked, we should have a customer
                Debug.TRV.println("calcReferral: link's customer id not found in Connect (referral)");
                return true;
            }

            if (cust.getEmailAddress() == null) {
                // That link was clicked by a customer with no email address
                Debug.TRV.println("calcReferral: link's customer found (by id) buy with null email address (not a referral)");
                return false;
            }

            if (!detectorEmailAddress.equalsIgnoreCase(cust.getEmailAddress())) {
                Debug.TRV.println("calcReferral: detector's email address does not match link's customer's email address (referral)");
                return true;
            }
            else {
                Debug.TRV.println("calcReferral: detector's email address matches link's customer's email address (not a referral)");
                return false;
            }
        }
    }

    /** Implements the calculation of whether a conversion is external to the database
     */
    public boolean isExternal() {
        return !getLinkContext().isValid();
    }

    /** Fetches the total value of this conversion. The value is the FIRST
     * of the following values that can be obtained.
     * <ul>
     * <li>$total from the detector data
     * <li>sum of the values in $subtotals from the detector data
     * <li>conversion value of the link that was clicked (as returned
     *     by getLink().getConversionValue())
     * </ul>
     * For an external conversion, which has no associated link, only the
     * first 2 alternatives apply.
     */
    public double getTotalValue() throws LogEntryException {
        // A -1 default marks a missing or unparsable total; a literal total of -1 is treated the
        // same and falls back to subtotals.
        if (!totalCalculated) {
            totalValue = Numbers.getDouble(getDetectorDataValue(FIELD_TOTAL), -1);
            if (totalValue == -1) {
                totalValue = 0;
                String sSubTotalList = getDetectorDataValue(FIELD_SUBTOTALS);
                VArray subTotals = Parser.getTokenList(sSubTotalList, ',');
                if (!subTotals.isEmpty()) {
                    // Subtotals that do not parse count as 0, e.g. "10,x,5" totals 15.
                    for (int i = subTotals.size(); i-- > 0;) {
                        totalValue += Numbers.getDouble((String) subTotals.elementAt(i), 0);
                    }
                }
                else {
                    // no total and no subtotals. use link's conversion value.
                    if (isExternal()) {
                        totalValue = 0;
                    }
                    else {
                        totalValue = getLink().getConversionValue();
                    }
                }
            }
            totalCalculated = true;
        }
        return totalValue;
    }

    private transient boolean totalCalculated = false;
    private transient double totalValue = 0.0;

    public String getEmailAddress() {
        return getDetectorDataValue(FIELD_EMAIL);
    }

    /** Implements the definition of the id of the customer who caused this conversion to
     * happen. Returns 0 if this conversion cannot be attributed to a customer.
     */
    public long getCustomerIdFromDetectorData() {

        //try to find one in the customer's table
        long custId = Numbers.getLong(getDetectorDataValue(FIELD_CUSTOMER_ID), 0);

        // Email lookup is used only when no customer id is given or it parses to 0.
        if (custId == 0) {
            String emailAddress = getEmailAddress();
            if (emailAddress != null) {
                DataRowArray customers =
                        CustomerTable.getInstance().getCustomerByEmail(emailAddress, 9999);
                if (customers == null || customers.size() == 0) {
                    Debug.TRV.println("getCustomerIdFromDetectorData: no customer with this email address has been found.");
                }
                else if (customers.size() == 1) {
                    Debug.TRV.println("getCustomerIdFromDetectorData: one customer with this email address has been found.");
                    custId = (((CustomerRow) customers.elementAt(0)).getID());
                }
                else if (customers.size() > 1) {
                    //
                    // Multiple customers have this email address.
                    // Select the one from the conversation if any
                    // or set custId to the default one.
                    //
                    String convName = getDetectorDataValue(FIELD_CONVERSATION);
                    if ((convName == null) || (convName.length() == 0)) {
                        Debug.TRV.println("getCustomerIdFromDetectorData: no conversation name. Use first customer with this email address");
                        custId = (((CustomerRow) customers.elementAt(0)).getID());
                    }
                    else {
                        ConversationRow convRow = (ConversationRow)
                                ConversationTable.getInstance().getRowByName(convName,100L);
                        if (convRow == null) {
                            Debug.TRV.println("getCustomerIdFromDetectorData: conversation not found. Use first customer with this email address");
                            custId = (((CustomerRow) customers.elementAt(0)).getID());
                        }
                        else {
                            //Default value
                            custId = (((CustomerRow) customers.elementAt(0)).getID());
                            Debug.TRV.println("getCustomerIdFromDetectorData: conversation found. Searching for customer (default = "+custId+")");
                            for (int i=0; i<customers.size(); i++) {
                                long tmpCustomerId = ((CustomerRow)customers.elementAt(i)).getID();
                                CustSubscriptionRow subsRow =
                                        CustSubscriptionTable.getInstance().getCustSubscription(convRow,tmpCustomerId);
                                if (subsRow != null) {
                                    custId = tmpCustomerId;
                                    Debug.TRV.println("getCustomerIdFromDetectorData: found the customer subscribed to the conversation");
                                    break; //found the proper subscriber
                                }
                            }
                        }
                    }
                }
            }
        }

        Debug.TRV.println("getCustomerIdFromDetectorData: customer id="+custId);
        return custId;
    }

    public String getInvoiceNum() {
        return getDetectorDataValue(FIELD_INVOICE);
    }

    /**
     * Prefers the click whose campaign belongs to the named conversation; failing that, the click
     * with the highest instance id.
     */
    private void selectLastClick() {

        //Retrieve the conversation name:
        String conversationName = getDetectorDataValue(FIELD_CONVERSATION);

        LinkContext lc = null;
        if (conversationName != null) {
            //Look for the conversation name and set the lastClick that has a conversation ID = the conversation
            //associated to the converison.
            ConversationRow conversationRow =
                     (ConversationRow) ConversationTable.getInstance().getRowByName(conversationName);

            if (conversationRow != null) {
                long conversationId = conversationRow.getID();
                for (int i = 0; i < lastClicks.size(); i++) {
                    lc = (LinkContext) lastClicks.elementAt(i);
                    // The instance lookup result is used without a null check, so each click must
                    // resolve to an instance row.
                    InstanceQueueRow iqr = lc.getInstance(true);
                    if (conversationId == iqr.getInteraction().getCampaign().getConversationID()) {
                        //found the conversation
                        setLinkContext(lc);
                        return;
                    }
                }
            }
            else {
                Errors.println("Conversation not found: " + conversationName);
            }
        }

        // did not find the campaign in the lastClicks Vector to be set as links OR
        // if there was no conversation name in the conversions log.
        long instId = -1;
        // Starting at -1 means any click with instance id 0 or more is picked, the first one
        // winning ties.
        for (int i = 0; i < lastClicks.size(); i++) {
            LinkContext tLc = (LinkContext) lastClicks.elementAt(i);
            if (instId < tLc.getInstanceId()) {
                instId = tLc.getInstanceId();
                lc = tLc;
            }
        }
        setLinkContext(lc);
    }

    public long[] getInterestIDs() {
        if (interestIds == null) {
            buildInterestAndSubTotals();
        }
        return interestIds;
    }

    public double[] getSubtotals() {
        if (subs == null) {
            buildInterestAndSubTotals();
        }
        return subs;
    }

    private transient long[] interestIds;
    private transient double[] subs;

    /**
     * Interests must be built before subtotals, since the subtotal array is sized from the
     * interest count.
     */
    private synchronized void buildInterestAndSubTotals() {
        buildInterestIdList();
        buildSubTotals();
    }

    private void buildInterestIdList() {
        String interestNameList = getDetectorDataValue(FIELD_INTERESTS);

        VArray interestNames = Parser.getTokenList(interestNameList, ',');
        if (interestNames.isEmpty()) {
            // no interests. use link's interests.
            if (isExternal()) {
                interestIds = new long[0];
            }
            else {
                LinkRow linkRow = getLink();
                interestIds = linkRow.getInterestIDs();
            }
            return;
        }
        /*
        * Now try to make a list of interest rows, each of which corresponds to an entry in
        * interestNames. But of course, if an interest name cannot be found in the database
        * then it is skipped (with error messages).
        */
        VArray interestRows = new VArray();
        // Only return interests which are active for the customer's company
        CustomerRow customer = (CustomerRow)
                               CustomerTable.getInstance().getRow(getLinkContext().getCustomerId());
        for (int i = 0; i < interestNames.size(); i++) {
            String name = (String) interestNames.elementAt(i);
            InterestRow row = (customer != null) ?
                              (InterestRow) InterestTable.getInstance().getRowByName(
                                      name, customer.getCompanyID()) :
                              // If we don't get a customer id, we'll use any interest
                              // regardless of company id that matches.
                              (InterestRow) InterestTable.getInstance().getRowByName(name);
            if (row == null) {
                Errors.println("ConversionLogEntry: invalid interest name: " + name);
            }
            else {
                interestRows.addElement(row);
            }
        }
        // the array we really need!
        interestIds = new long[interestRows.size()];
        for (int i = 0; i < interestRows.size(); i++) {
            interestIds[i] = ((InterestRow) interestRows.elementAt(i)).getID();
        }
    }

    /** Checks the number of subtotals in the data against the number of interests we have.
     * Adds missing subtotals or truncates unneeded extra ones. Missing ones are made up
     * by pro-rating from total value.
     */
    private void buildSubTotals() {
        // Subtotals align by position with interest ids; extra given subtotals are dropped and
        // missing ones get an even share of the total, e.g. total 30, 3 interests, 1 subtotal "10"
        // gives 10, 10, 10.
        subs = new double[getInterestIDs().length];
        String sSubTotalList = getDetectorDataValue(FIELD_SUBTOTALS);

        VArray subTotals = Parser.getTokenList(sSubTotalList, ',');
        double total = getTotalValue();

        for (int i = 0; i < subs.length; i++) {
            if (i < subTotals.size()) {
                subs[i] = Numbers.getDouble((String) subTotals.elementAt(i), 0);
            }
            else {
                subs[i] = total / subs.length;
            }
        }
    }

    //--------------------------------------------------------------------------

    private static final String FIELD_TOTAL = "total";
    private static final String FIELD_EMAIL = "email";
    private static final String FIELD_INVOICE = "invoice";
    private static final String FIELD_CONVERSATION = "conversation";
    private static final String FIELD_INTERESTS = "interests";
    private static final String FIELD_SUBTOTALS = "subtotals";
    private static final String FIELD_CUSTOMER_ID = "customerid";

}
