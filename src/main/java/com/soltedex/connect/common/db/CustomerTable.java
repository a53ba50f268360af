package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Date;
import java.util.regex.Pattern;

/**
 * Access to the customer table (CUSTOMER_MASTER).
 */
public class CustomerTable extends CompanyDataTable {

	
	private static final long serialVersionUID = 1L;
	
	/**
     * Customer table column name definitions
     */
	public static final String ALT_CUSTOMER_ID = "ALT_CUSTOMER_ID";
	public static final String FIRST_NAME = "FIRST_NAME";
	public static final String MIDDLE_NAME = "MIDDLE_NAME";
	public static final String LAST_NAME = "LAST_NAME";
	public static final String SALUTATION = "SALUTATION";
	public static final String ADDRESS_LINE1 = "ADDRESS_LINE1";
	public static final String ADDRESS_LINE2 = "ADDRESS_LINE2";
	public static final String CITY = "CITY";
	public static final String STATE = "STATE";
	public static final String POSTAL_CODE = "POSTAL_CODE";
	public static final String COUNTRY = "COUNTRY";
	public static final String ORGANIZATION = "ORGANIZATION";
	public static final String BIRTHDATE = "BIRTHDATE";
	public static final String PHONE = "PHONE";
	public static final String FAX = "FAX";
	public static final String EMAIL_CLIENT_ID = "EMAIL_CLIENT_ID";
	public static final String SMS_NUMBER = "SMS_NUMBER";
	/**
     * An Email Address which is assigned to the Customer at the website.
     */
    public static final String ACTIVE_EMAIL_ADDRESS = "ACTIVE_EMAIL_ADDRESS";
	/**
     * Alternate phone number of a Customer
     */
    public static final String ALT_PHONE = "ALT_PHONE";
	/**
     * Province of a Customer.
     */
    public static final String PROVINCE = "PROVINCE";
	
	public static final int SEARCH_CONVERSATION_NONE = 0; /* do not look for conversation information */
	
	/**
	 * form of a plain column identifier
	 */
	private static final Pattern COLUMN_NAME_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*");
	
	/**
	 * singleton holder for the table
	 */
	private static CustomerTable table = new CustomerTable();

	/**
	 * @return the singleton for the table
	 */
	public static CustomerTable getInstance() {
		return table;
	}

	/**
	 * constructor private, forcing use of singleton
	 */
	private CustomerTable() {
		// The table name passed up is the one every inherited query in this class runs against.
		super("CUSTOMER_MASTER");
	}

	/**
	 * fetches all active customers
	 * @return VArray of active customers
	 */
	public VArray getValid() {
		DataSelect ds = new DataSelect("STATUS_CODE = 1");
		return getRows(ds);
	}

	/**
	 * Fetches the customer associated with the email address
	 * If there are multiple companies with the same email address, we get 
	 * 	a random CustomerRow.
	 * 	see for deterministic behavior getCustomerByEmail(long companyID,String emailAddr)
	 * @param emailAddr
	 * @return CustomerRow
	 */
	public CustomerRow getCustomerByEmail(String emailAddr) {
		// Matching is on the lower-cased column, so the argument is lower-cased too; a null
		// address throws here rather than returning empty.
		DataSelect ds = new DataSelect("EMAIL_LOWER = ?");
		ds.addParam(emailAddr.toLowerCase());

		return (CustomerRow) getRow(ds);
	}

	/**
	 * Fetches the customer associated with the email address
	 * @param companyID
	 * @param emailAddr
	 * @return CustomerRow
	 */
	public CustomerRow getCustomerByEmail(long companyID, String emailAddr) {
		DataSelect ds = new DataSelect("COMPANY_ID = ? and EMAIL_LOWER = ?");
		ds.addParam(companyID);
		ds.addParam(emailAddr.toLowerCase());

		return (CustomerRow) getRow(ds);
	}

	/**
	 * Fetches the customer associated with the customer id
	 * @param user the user making the request
	 * @param id the id of the customer, 0 returns null
	 * @param conversationId a conversation Id.
	 * @return the customer row
	 */
	public MasterDataRow getRow(UserRow user, long id, long conversationId) {
		// An id of 0 short-circuits to null without querying, so callers must handle a null
		// result.
		if (id == 0L) {
			return null;
		}
		
		// The conversation filter must come first because it ends in "and " and needs the next
		// condition to complete it.
		DataSelect ds = new DataSelect("" + getConversationFilter(conversationId) + getNormalPKColumnName() + " = ? and " + "COMPANY_ID=? ");
		ds.addParam(id);
		ds.addParam(user.getCompanyID());

		return (MasterDataRow) getRow(ds);
	}

	/**
	 * Fetches the customer associated with the BD(birthdate)
	 * @param user the user making the request
	 * @param date
	 * @param maxRows
	 * @param conversationId if not 0 then fetch only those customers that are subscribed to the conversation
	 * @return CustomerRow
	 */
	public CustomerRow getCustomerByBirthDate(UserRow user, java.util.Date date,int maxRows, long conversationId) {
		DataSelect ds = new DataSelect(getConversationFilter(conversationId)+ BIRTHDATE + " = ? and " + "COMPANY_ID=? ");
		ds.addParam(date);
		ds.addParam(user.getCompanyID());
		ds.setMaxRows(maxRows);
		return (CustomerRow) getRow(ds);
	}
	
	/**
	 * return the customers with the given email address
	 */
	public DataRowArray getCustomerByEmail(String emailAddr, int maxRows) {
		// A null address yields an empty array instead of a query.
		if(null == emailAddr){
			return new DataRowArray();
		}
		
	    DataSelect ds = new DataSelect("EMAIL_LOWER = ?");
		ds.addParam(emailAddr.toLowerCase());
		ds.setMaxRows(maxRows);
		// Same object as this, since the constructor is private and only the singleton exists.
		CustomerTable ct = CustomerTable.getInstance();
		return ct.getRows(ds);
	}

	/**
	 * returns customer row with the given customer ID
	 */
	public CustomerRow getCustomerByCustomerID(long companyID, long customerID) {
		DataSelect ds = new DataSelect("CUSTOMER_ID = ? and COMPANY_ID= ? ");
		ds.addParam(customerID);
		ds.addParam(companyID);
		return (CustomerRow) getRow(ds);
	}

	/**
	 * Fetches the customer of the company with the given alternate customer id
	 * @param companyID
	 * @param altCustomerId
	 * @return CustomerRow
	 */
	public CustomerRow getCustomerByAlternativeCustomerID(long companyID,String altCustomerId) {
		
		DataSelect ds = new DataSelect(ALT_CUSTOMER_ID + " = ? and COMPANY_ID=? ");
		ds.addParam(altCustomerId);
		ds.addParam(companyID);
		return (CustomerRow)getRow(ds);
	}
	
	/**
	 * Fetches the customer associated with the alternate customer id
	 * If there are multiple companies with the same alternate customer id, 
	 * 	(in case of order data driver) we get a random CustomerRow.
	 * 	see for deterministic behavior getCustomerByAlternativeCustomerID(long companyID,String altCustomerId)
	 * @param altCustomerId
	 * @return CustomerRow
	 */
	public CustomerRow getCustomerByAlternativeCustomerID(String altCustomerId) {
		
		DataSelect ds = new DataSelect(ALT_CUSTOMER_ID + " = ? ");
		ds.addParam(altCustomerId);
		return (CustomerRow)getRow(ds);
	}
	
	/**
	 * Fetches the customer associated with the alternate customer id
	 * @param user the user making the request
	 * @param altCustomerId
	 * @param maxRows
	 * @param conversationId 0 if you don't care about the conversation otherwise pass in a valid ID to limit customers to that of a conversation 
	 * Does not do the filtering on OPT OUT.
	 * @return a DataRowArray of CustomerRow objects
	 */
	public DataRowArray getCustomerByAlternativeCustomerIDCB(UserRow user,String altCustomerId,int maxRows,long conversationId) {
		
		DataSelect ds = new DataSelect(getConversationFilter(conversationId)+ ALT_CUSTOMER_ID + " = ? and COMPANY_ID=?");//pass only company id. The filtering for opt out etc. should not be done.
		ds.addParam(altCustomerId);
		ds.addParam(user.getCompanyID());
		ds.setMaxRows(maxRows);
		return getRows(ds);
	}
	/**
	 * Fetches the customer associated with channel and address and attribute id's. Useful when
	 * you need to get the customer associated with a channel and address but additional attribute values are required to do so.
	 * @param user the logged in user
	 * @param value address in the contact point attributes table
	 * @param attribute the attribute row from the attribute table that represents the extended attribute
	 * @param maxRows how many rows do you want
	 * @param conversationId 0 if you don't care about the conversation otherwise pass in a valid ID to limit customers to that of a conversation
	 * 		Does not do the filtering on OPT OUT.
	 * 
	 * @return a DataRowArray of CustomerRow objects
	 */
	public DataRowArray getCustomerByChannelAddressAttribute(UserRow user,String value ,AttributeRow attribute,int maxRows,long conversationId) {
		
		// Attribute table, column and join names are taken from the AttributeRow and pasted into
		// the SQL; only the company id and the value are bound. The value is used with "like" as
		// given, with no "%" added.
		String where = getConversationFilter(conversationId)+ " COMPANY_ID=? AND "+(attribute.getExtCustJoinField()+" in (select "+attribute.getExtTableJoinField()+" from "+attribute.getExtTable()+" where "+attribute.getExtTableValueField()+" like ? ");
		
		// For row-per-attribute tables the attribute value is appended literally, not bound,
		// narrowing the subquery to that one attribute.
		if(attribute.isRowPerAttribute())
		{
			where += " and "+attribute.getExtTableAttrField()+" = "+attribute.getExtTableAttrValue();
		}
		where += ") ";
		DataSelect ds = new DataSelect(where);
		ds.addParam(user.getCompanyID());
		ds.addParam(value);
		ds.setMaxRows(maxRows);
		return getRows(ds);
	}
	
	/**
	 * return the customer with the given ID
	 */
	public CustomerRow getCustomerByID(long customerID) {
		DataSelect ds = new DataSelect("CUSTOMER_ID = ?");
		ds.addParam(customerID);
		return (CustomerRow) getRow(ds);
	}

	/**
	 * return the customer with email_lower = emailAddr
	 */
	public CustomerRow getCustomerByEmailAndCompany(long companyID, String emailAddr) {
		DataSelect ds = new DataSelect("EMAIL_LOWER =? AND COMPANY_ID=?");
		ds.addParam(emailAddr.toLowerCase());
		ds.addParam(companyID);
		return (CustomerRow) getRow(ds);
	}

	/**
	 * return the customer with email_lower like the given string
	 * @param user the user making the request
	 * @param emailAddr
	 * @param maxRows
	 * @param conversationId if not 0 then return only those that are subscribed for the given conversation
	 */
	public DataRowArray getCustomerByEmailLike(UserRow user,String emailAddr,  int maxRows,long conversationId) {
		
		if(null == emailAddr){
			return new DataRowArray();
		}
		
	    DataSelect ds = new DataSelect(""+getConversationFilter(conversationId)+"EMAIL_LOWER like ? AND COMPANY_ID=?");
		// Prefix match: "jo" becomes "jo%".
		ds.addParam(emailAddr.toLowerCase()+"%");
		ds.addParam(user.getCompanyID());
		ds.setMaxRows(maxRows);
		return getRows(ds);
	}

	/**
	 * return the customer with first_name like the given string
	 * see also getCustomerByColumn
	 */
	public DataRowArray getCustomerByFirstName(String firstName, int maxRows) {
	    DataSelect ds = new DataSelect("lower ("+FIRST_NAME+") like ?");
		ds.addParam(firstName.toLowerCase()+"%");
		ds.setMaxRows(maxRows);
		return getRows(ds);
	}

	/**
	 * return the customer with last_name like the given string
	 * see also getCustomerByColumn
	 */
	public DataRowArray getCustomerByLastName(String lastName, int maxRows) {
		
	    DataSelect ds = new DataSelect("lower ("+LAST_NAME+") like ?");
		ds.addParam(lastName.toLowerCase()+"%");
		ds.setMaxRows(maxRows);
		return getRows(ds);
	}

	/**
	 * return the customer with phone like the given string
	 * see also getCustomerByColumn
	 */
	public DataRowArray getCustomerByPhone(String phone, int maxRows) {
	    DataSelect ds = new DataSelect("lower ("+PHONE+") like ?");
		ds.addParam(phone.toLowerCase()+"%");
		ds.setMaxRows(maxRows);
		return getRows(ds);
	}
	
	
	
	/**
	 * return the customer with column like the given string
	 * @param user the user making the request
	 * @param columnName
	 * @param columnValue
	 * @param maxRows
	 * @param conversationId if it is not 0 then fetch only those customers that are subscribed to the given conversation
	 */
	public DataRowArray getCustomerByColumn(UserRow user,String columnName, String columnValue, int maxRows,long conversationId){		
		// Column names cannot be bound as parameters, so the name is checked against a plain
		// identifier form before it is pasted into the SQL text; anything else is rejected before
		// a query is built.
		if (!COLUMN_NAME_PATTERN.matcher(columnName).matches()) {
			throw new IllegalArgumentException("Invalid column name: " + columnName);
		}
		// The name is upper-cased and the value lower-cased and given a trailing "%", so "smi"
		// matches SMITH, Smith and smith as a prefix search.
		DataSelect ds = new DataSelect(""+getConversationFilter(conversationId)+"lower ("+columnName.toUpperCase()+") like ? and "+"COMPANY_ID"+"=? ");
		ds.addParam(columnValue.toLowerCase()+"%");
		ds.addParam(user.getCompanyID());
		ds.setMaxRows(maxRows);
		return getRows(ds);
	}
	/**
	 * builds the where clause prefix restricting customers to those subscribed to the
	 * conversation with status 5 or 3; empty when conversationId is 0
	 */
	private String getConversationFilter(long conversationId) {
	
		String where = "";
		// A conversationId of 0 adds nothing; any other value is concatenated as a number, and the
		// returned text ends in "and " so callers must append further conditions after it.
		if(conversationId != 0L)
		{
			where += " CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUST_SUBSCRIPTION WHERE CONVERSATION_ID="+conversationId+" AND STATUS_CODE in ("+CustSubscriptionRow.ACTIVE+","+CustSubscriptionRow.OPTING_IN+") ) and ";
		}
		return where;
	}

	/**
	 * return all customers associated with a certain xmailer_id
	 * @param xmailerID
	 * @return VArray whose components are all CustomerRow objects
	 */
	public VArray getCustomersByXMailerID(long xmailerID) {
		DataSelect ds = new DataSelect("X_MAILER_ID = ?");
		ds.addParam(xmailerID);
		return getRows(ds);
	}

	/**
	 * return array of CustomerRow objects chosen form the range of ID's specified
	 * @param startId
	 * @param chunk
	 * @return VArray of CustomerRow objects
	 */
	public VArray getRowsInChunks(long startId, long chunk) {
		String where = "CUSTOMER_ID >= ? and CUSTOMER_ID < ? and STATUS_CODE = 1";
		DataSelect ds = new DataSelect(where);
		ds.addParam(startId);
		// The range is half-open, so consecutive calls with startId advanced by chunk never repeat
		// a row; for example 1000 and 500 covers ids 1000 to 1499.
		ds.addParam(startId + chunk);
		return getRows(ds);
	}

	/**
	 * gets the customer count of an instance
	 * @return long count of customers
	 */
	public long getValidCount() {
		return super.getCount(new DataSelect("STATUS_CODE = 1"));
	}

	/**
	 * Gets all the customers with an active email address equal to emailAddr.
	 * @param emailAddr
	 * @return VArray of CustomerRow
	 */
	public VArray getRowsByEmail_TE(String emailAddr) {
		String where = ACTIVE_EMAIL_ADDRESS + " = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(emailAddr);
		return getRows(ds);
	}
	
	/**
	 * Fetches the customers associated with the email address
	 * 
	 * @param emailAddr
	 * @return DataRowArray with ordered list of customers by customer by id
	 */
	public DataRowArray getOrderedCustomerByEmail(long companyID, String emailAddr) {
		
		if(null == emailAddr){
			return new DataRowArray();
		}
		
	    DataSelect ds = new DataSelect("EMAIL_LOWER = ? and " + "COMPANY_ID=? ");
		ds.addParam(emailAddr.toLowerCase());
		ds.addParam(companyID);
		ds.setOrder("CUSTOMER_ID");
		// At most 1000 customers are returned, in ascending id order.
		ds.setMaxRows(1000);
		return getRows(ds);
	}
	
	/**
	 * Fetches all the Customer who are subscribed to the conversation
	 * and whose Email matches the emailAddr.
	 * @param companyID, CompanyID of the customer
	 * @param emailAddr, email address of the customer
	 * @return DataRowArray with ordered list of customers by customer by id
	 */
	
	public DataRowArray getSubscribedCustomerByEmail(long companyID, String emailAddr,ConversationRow convRow) {
		DataRowArray dRowArr = null;
		// A null address or conversation gives an empty array, never null.
		if(emailAddr!=null && convRow!=null){
		    // CM is the alias set below for the outer table, letting the subquery refer to the
		    // current customer row.
		    final String where ="EMAIL_LOWER = ? and COMPANY_ID=? and exists (select 'x' from CUST_SUBSCRIPTION where CUSTOMER_ID = CM.CUSTOMER_ID and CONVERSATION_ID = ? )";
			
			DataSelect ds = new DataSelect(where);
			ds.addParam(emailAddr.toLowerCase());
			ds.addParam(companyID);
			ds.addParam(convRow.getID());
			ds.setOrder("CUSTOMER_ID");
			ds.setAlias("CM");
			dRowArr = getRows(ds);
		}else{
			dRowArr = new DataRowArray();
		}
		return dRowArr;
	}

	
	public DataRowArray getEmailClientCustomers(long email_client_id) {
	    DataSelect ds = new DataSelect("EMAIL_CLIENT_ID= ?");
		ds.addParam(email_client_id);
		return getRows(ds);
	}
	
	public long getEmailClientCustomerCount(long email_client_id) {
	    DataSelect ds = new DataSelect("EMAIL_CLIENT_ID= ?");
		ds.addParam(email_client_id);
		return getCount(ds);
	}
	
	public CustomerRow getCustomerBySMSNumber(long companyID, String sms_number) {
		DataSelect ds = new DataSelect(SMS_NUMBER+" = ? and COMPANY_ID=? ");
		ds.addParam(sms_number);
		ds.addParam(companyID);
		return (CustomerRow)getRow(ds);
	}

	public CustomerRow getCustomerBySMSNumber(String sms_number ){
		DataSelect ds = new DataSelect(SMS_NUMBER+" = ? ");
		ds.addParam(sms_number);
		return (CustomerRow)getRow(ds);
	}
	
    /**
     * To get a customer by its ID. This method doesnt filter out the deleted rows.
     * Lookup of status is not needed. 
     * @param customerID Customer Id.
     * @return DataRow, the DataRow instance identified by ID
     * if found or NULL if not found.
     */
   public DataRow getCustomerByIDDeletedNotExcluded(long customerID) {
       DataSelect ds = new DataSelect("CUSTOMER_ID = ?");
       ds.addParam(customerID);
       // Turns off the usual exclusion so rows marked deleted can also be returned.
       ds.setExcludeDeletedRows(false);
       return (CustomerRow) getRow(ds);
   }

}
