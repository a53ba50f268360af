/*
 * Wraps one CustomerRow as a business object. The constructors either create a fresh row or load
 * one by email, by ID or directly from a row. Each load path first stores the row with setDataRow,
 * then throws BusinessObjectNotCreatedException with a localized message when no row was found.
 * The field getters and setters go through getCustomerRow, so they read and write the shared row
 * in place and persist nothing themselves. The attribute, channel-address and subscription lists
 * are built lazily on first request and registered as dependents of this object, while update
 * hands persistence to the superclass.
 */
package com.soltedex.connect.common.bl.customer;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.HashCode;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Date;
import java.util.Hashtable;

public class Customer extends MasterBusinessObject {

    /**
     * Stays null until getAttributes builds it; getChannelAddressAttributes and getSubscriptions
     * fill the two fields below the same way.
     */
    protected CustAttributeList custAttributeList = null;
    protected CustChannelAddressAttributeList custChannelAddressAttributeList = null;
    private SubscriptionList subscriptionList;

    /**
     * Builds a new customer from a row that CustomerTable creates for getUser(). A
     * BusinessObjectNotCreatedException from init is not rethrown but reported through
     * Debug.kcassert(false, e).
     */
    public Customer() {
        CustomerRow custRow = (CustomerRow) CustomerTable.getInstance().createRow(getUser());
        try {
            init(custRow);
        } catch (BusinessObjectNotCreatedException e) {
            Debug.kcassert(false, e);
        }
    }

    /**
     * @param emailAddress email address of the customer to load
     */
    public Customer(String emailAddress) throws BusinessObjectNotCreatedException {
        // Relies on the implicit superclass constructor, so the row comes only from loadCustomer.
        loadCustomer(emailAddress);
    }

    public Customer(CustomerRow CustRow) throws BusinessObjectNotCreatedException {
        // Passes the row to the superclass and then sets it again through init, which also rejects
        // a null row.
        super(CustRow);
        init(CustRow);
    }

    /**
     * @param customerID id of the customer to load
     */
    public Customer(long customerID) throws BusinessObjectNotCreatedException {
        // Uses getCustomerByID, whereas the two-argument constructor goes through
        // getCustomerByIDDeletedNotExcluded.
        loadCustomerByID(customerID);
    }

    /**
     * @param customerID id of the customer to load
     */
    public Customer(long customerID, boolean retrieveDeleted) {
        // load a customer by id regardless of customer status
        loadCustomerByIDDeletedNotExcluded(customerID);
    }

    private void init(CustomerRow CustRow) throws BusinessObjectNotCreatedException {
        // The row is stored before the null check, so a null row is left in place when the
        // exception is thrown.
        setDataRow(CustRow);
        if (CustRow == null) {
            throw new BusinessObjectNotCreatedException(I18n.get("customer.list.search.error.noCustomer", Localizer.getBrowserLocale(), new Object[0]));
        }
    }

    /**
     * @param emailAddress load the customer based on email address
     * @throws BusinessObjectNotCreatedException when no customer has this email address
     */
    protected void loadCustomer(String emailAddress) throws BusinessObjectNotCreatedException {
        setDataRow(CustomerTable.getInstance().getCustomerByEmail(emailAddress));
        if (getDataRow() == null) {
            throw new BusinessObjectNotCreatedException(I18n.get("customer.list.search.error.email.not.found", Localizer.getBrowserLocale(), new Object[0]));
        }
    }

    /**
     * Same as loadCustomerByID but queries getCustomerByIDDeletedNotExcluded; the ID is the only
     * argument given to the not-found message.
     */
    protected void loadCustomerByIDDeletedNotExcluded(long iD) throws BusinessObjectNotCreatedException {
        setDataRow(CustomerTable.getInstance().getCustomerByIDDeletedNotExcluded(iD));
        if (getDataRow() == null) {
            throw new BusinessObjectNotCreatedException(I18n.get("customer.list.search.error.id.not.found", Localizer.getBrowserLocale(), new Object[]{Long.valueOf(iD)}));
        }
    }

    protected void loadCustomerByID(long iD) throws BusinessObjectNotCreatedException {
        setDataRow(CustomerTable.getInstance().getCustomerByID(iD));
        if (getDataRow() == null) {
            throw new BusinessObjectNotCreatedException(I18n.get("customer.list.search.error.id.not.found", Localizer.getBrowserLocale(), new Object[]{Long.valueOf(iD)}));
        }
    }

    /**
     * Package-private. Every field accessor below reads the row through here, and Debug.kcassert
     * is called when no row has been set.
     */
    CustomerRow getCustomerRow() {
        Debug.kcassert(getDataRow() != null, "DataRow is null in Customer.java");
        Debug.kcassert(((CustomerRow) getDataRow()) != null, "(CustomerRow)getDataRow() is null in Customer.java");
        return (CustomerRow) getDataRow();
    }

    public CustAttributeList getAttributes() {
        // Built once, so later calls return the same instance and edits made through it accumulate
        // on that one list.
        if (custAttributeList == null) {
            custAttributeList = new CustAttributeList(this);
            addToDependentList(custAttributeList);
        }
        return custAttributeList;
    }

    public CustChannelAddressAttributeList getChannelAddressAttributes() {
        if (custChannelAddressAttributeList == null) {
            custChannelAddressAttributeList = new CustChannelAddressAttributeList(this);
            addToDependentList(custChannelAddressAttributeList);
        }
        return custChannelAddressAttributeList;
    }

    public CustChannelAddressAttributeList getChannelAddressAttributesUnmodified() {
        // The list is marked unmodified only when this call creates it. If
        // getChannelAddressAttributes created it first, the existing list is returned unchanged
        // and unmarked.
        if (custChannelAddressAttributeList == null) {
            custChannelAddressAttributeList = new CustChannelAddressAttributeList(this);
            addToDependentList(custChannelAddressAttributeList);
            custChannelAddressAttributeList.markListUnmodified();
        }
        return custChannelAddressAttributeList;
    }

    public SubscriptionList getSubscriptions() {
        if (subscriptionList == null) {
            subscriptionList = new SubscriptionList(this);
            addToDependentList(subscriptionList);
        }
        return subscriptionList;
    }

    public SubscriptionList getSubscriptionsUnmodified() {
        // As with the channel-address list, markListUnmodified runs only when this call is the one
        // that builds the list.
        if (subscriptionList == null) {
            subscriptionList = new SubscriptionList(this);
            addToDependentList(subscriptionList);
            subscriptionList.markListUnmodified();
        }
        return subscriptionList;
    }

    public CustomerMessageList getMessagesHistory() {
        // Neither cached nor registered as a dependent; each call builds a fresh
        // CustomerMessageList.
        return new CustomerMessageList(this);
    }

    public String getAltCustomerID() {
        String altCustID = getCustomerRow().getAltCustomerID();
        // A null alternative ID is returned as "", so callers never get null here.
        if (altCustID == null) {
            return "";
        } else {
            return altCustID;
        }
    }

    public void setAltCustomerID(String altID) {
        getCustomerRow().setAltCustomerID(altID);
    }

    public String getFirstName() {
        return getCustomerRow().getFirstName();
    }

    public void setFirstName(String firstName) {
        getCustomerRow().setFirstName(firstName);
    }

    public String getSalutation() {
        return getCustomerRow().getSalutation();
    }

    public void setSalutation(String salutation) {
        getCustomerRow().setSalutation(salutation);
    }

    public String getMiddleName() {
        return getCustomerRow().getMiddleName();
    }

    public void setMiddleName(String middleName) {
        getCustomerRow().setMiddleName(middleName);
    }

    public String getLastName() {
        return getCustomerRow().getLastName();
    }

    public void setLastName(String lastName) {
        getCustomerRow().setLastName(lastName);
    }

    /**
     * gets the Birth date.
     */
    public Date getBirthDate() {
        return getCustomerRow().getBirthDate();
    }

    public void setBirthDate(Date aBirthDate) {
        getCustomerRow().setBirthDate(aBirthDate);
    }

    /**
     * returns the email address.
     *
     * @return email Address. If the customer status is not 1, 2 or 10 then
     * <code>null</code> is returned
     */
    public String getEmailAddress() {
        // Only the statuses VALID, UNAVAILABLE and INVALID_EMAIL_ADDRESS let the address through;
        // any other status yields null even when the row holds an address. getCBEmailAddress and
        // getUserEmailAddress skip this check.
        if (!(getStatus() == CustomerRow.VALID || getStatus() == CustomerRow.UNAVAILABLE || getStatus() == CustomerRow.INVALID_EMAIL_ADDRESS)) {
            return null;
        }
        return getCustomerRow().getEmailAddress();
    }

    public String getCBEmailAddress() {
        // Logs the raw address in quotes on Debug.CE before returning it.
        Debug.CE.println("email address = \"" + getCustomerRow().getEmailAddress() + "\"");
        return getCustomerRow().getEmailAddress();
    }

    public void setCBEmailAddress(String emailAddress) {
        // Unlike setEmailAddress, passes null or "" straight to the row.
        getCustomerRow().setEmailAddress(emailAddress);
    }

    public String getUserEmailAddress() {
        return getCustomerRow().getEmailAddress();
    }

    public void setEmailAddress(String emailAddress) throws BadValueException {
        // Rejects null and "". A one-character value such as " " passes, because only the length
        // is checked.
        if (emailAddress == null || emailAddress.length() < 1) {
            throw new BadValueException(I18n.get("customer.label.emailAddress", Localizer.getBrowserLocale(), new Object[0]), emailAddress);
        }

        getCustomerRow().setEmailAddress(emailAddress);
    }

    public String getAddress1() {
        return getCustomerRow().getAddressLine1();
    }

    public void setAddress1(String address1) {
        getCustomerRow().setAddressLine1(address1);
    }

    public String getPostalCode() {
        return getCustomerRow().getPostalCode();
    }

    public void setPostalCode(String postalCode) {
        getCustomerRow().setPostalCode(postalCode);
    }

    public String getCity() {
        return getCustomerRow().getCity();
    }

    public void setCity(String city) {
        getCustomerRow().setCity(city);
    }

    public String getState() {
        return getCustomerRow().getState();
    }

    public void setState(String state) {
        getCustomerRow().setState(state);
    }

    public String getCountry() {
        return getCustomerRow().getCountry();
    }

    public void setCountry(String country) {
        getCustomerRow().setCountry(country);
    }

    public String getAddress2() {
        return getCustomerRow().getAddressLine2();
    }

    public void setAddress2(String address2) {
        getCustomerRow().setAddressLine2(address2);
    }

    public String getPhoneNumber() {
        return getCustomerRow().getPhone();
    }

    public void setPhoneNumber(String phoneNumber) {
        getCustomerRow().setPhone(phoneNumber);
    }

    public String getAltPhoneNumber() {
        return getCustomerRow().getAltPhone();
    }

    public void setAltPhoneNumber(String altPhoneNumber) {
        getCustomerRow().setAltPhone(altPhoneNumber);
    }

    public String getFax() {
        return getCustomerRow().getFax();
    }

    public void setFax(String fax) {
        getCustomerRow().setFax(fax);
    }

    public String getOrganization() {
        return getCustomerRow().getOrganization();
    }

    public void setOrganization(String organization) {
        getCustomerRow().setOrganization(organization);
    }

    public int getContentTypeCode() {
        int contentTypeCode = 0;
        contentTypeCode = getCustomerRow().getContentTypePreference();
        return contentTypeCode;
    }

    public void setContentTypeCode(int contentTypeCode) {
        getCustomerRow().setContentTypePreference(contentTypeCode);
    }

    public Hashtable getPossibleContentTypes() {
        // Builds a new HashCode from these two keys on every call; nothing is cached.
        return new HashCode("content_type_code", "EMAIL_CLIENT_MASTER");
    }

    public String getSMSNumber() {
        return getCustomerRow().getSMSNumber();
    }

    public void setSMSNumber(String smsNumber) {
        getCustomerRow().setSMSNumber(smsNumber);
    }

    public void update(TransactionManager tm) {
        // Adds nothing of its own and only delegates to MasterBusinessObject.update.
        super.update(tm);
    }

    public void setStatus(int status) {
        getCustomerRow().setStatus(status);
    }

    public int getStatus() {
        return getCustomerRow().getStatus();
    }

    public void setID(long id) {
        getCustomerRow().setID(id);
    }

    public long getID() {
        return getCustomerRow().getID();
    }

    public void setCompanyID(long id) {
        getCustomerRow().setCompanyID(id);
    }

    public long getCompanyID() {
        return getCustomerRow().getCompanyID();
    }

    public boolean hasAttributeJoinValue(String columnName) {
        return getCustomerRow().hasAttributeJoinValue(columnName);
    }

}
