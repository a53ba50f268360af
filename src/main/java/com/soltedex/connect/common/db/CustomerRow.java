/*
 * Holds one customer record as a data row whose fields are read and written by column name through
 * the superclass's typed getters and setters. Status codes 0, VALID, UNAVAILABLE and
 * INVALID_EMAIL_ADDRESS are given display text by getStatusText. Inserts and updates pass through
 * CustomerBizService: service calls run before and after the superclass's own insert or update,
 * all on the caller's TransactionManager. The no-argument insert and update open their own
 * managers and retry until a commit succeeds. Attribute, preference and subscription access is
 * handed to the matching table singletons with this row as the owner.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.biz.customer.CustomerBizService;

import java.util.Date;

public class CustomerRow extends CompanyDataRow
{
	private static final long serialVersionUID = 1L;

	//status codes for customers
	public static final int VALID = 1;
	/**
	 * Any status other than VALID makes isStatusActive false, and getStatusText gives display text
	 * for these codes and for 0.
	 */
	public static final int UNAVAILABLE = 2;
	public static final int INVALID_EMAIL_ADDRESS = 10;

	public static final int MAX_EMAIL_ADDRESS_BYTES = 256;

	/**
	 * A new row starts with status 0, which getStatusText shows as "Inactive". Content type 0 asks
	 * for the handler's own preference.
	 */
	protected void setRowDefaults()
	{
		setStatus(0);
		setEmailClientID(0);
		setXMailerID(0);
		setContentTypePreference(0);
		setHtmlDetected(false);

	}

	/**
	 * A DBRowExistsException from insert(tm) leaves the loop at once after the finally closes the
	 * manager. Only a commit that returns false starts another attempt.
	 */
	public void insert() throws DBRowExistsException
	{
		// Retries with a fresh transaction manager until commit succeeds; there is no retry limit,
		// and the manager is closed even when insert throws.
		while (true) {
			TransactionManager tm = Database.getDB().getTransactionManager();
			try {
				insert(tm);
				if (tm.commit()) {
					break;
				}
			} finally {
				tm.close();
			}
		}
	}

	public void insert(TransactionManager tm) throws DBRowExistsException
	{
		insertCustomer(tm);
	}

	public void update(UserRow user)
	{
		setUser(user);
		update();
	}

	public void update(TransactionManager tm, UserRow user)
	{
		setUser(user);
		update(tm);
	}

	/**
	 * Each attempt gets a fresh manager that is closed after its commit. The loop ends on the
	 * first commit that returns true, whatever update(tm) reported.
	 */
	public void update()
	{
		while (true)
		{
			TransactionManager tm = Database.getDB().getTransactionManager();
			update(tm);
			if (tm.commit())
			{
				tm.close();
				break;
			}
			tm.close();
		}
	}
	/**
	 * A new customer-record is inserted, falling back to an update if it already exists;
	 * an existing customer-record is updated.
	 */
	public boolean update(TransactionManager tm)
	{
		boolean rValue = false;
		// A read-only row writes nothing and reports false.
		if (isReadOnly()) return rValue;
		if (isNew())
		{
			try
			{
				insertCustomer(tm);
				// True is returned only for a successful insert here or a true result from
				// updateCustomer. When the insert falls back to an update after
				// DBRowExistsException, that update's result is dropped and false is returned.
				rValue = true;
			}
			catch (DBRowExistsException e)
			{
				// row already exists, do the update instead
				updateCustomer(tm);
			}
		}
		else
		{
			rValue = updateCustomer(tm);
		}
		return rValue;
	}

	/**
	 * Three steps run in order on tm: the service create hook, the table insert, then the
	 * email-client attribute update. An exception from an earlier step skips the later ones, and
	 * nothing is committed here; the caller commits tm.
	 */
	private void insertCustomer(TransactionManager tm) throws DBRowExistsException
	{
		CustomerBizService.createCustomer(tm, this);
		super.insert(tm);
		CustomerBizService.updateEmailClientIdAttribute(tm, this);
	}

	private boolean updateCustomer(TransactionManager tm)
	{
		boolean rValue = false;
		// The service reports whether the status code changed before the row itself is written.
		// That flag is then passed to the subscription update, which runs after super.update.
		boolean statusCodeHasChanged = CustomerBizService.updateCustomer(tm, this);
		// Only the table update's result is returned. The outcome of the service calls does not
		// affect it.
		rValue = super.update(tm);
		CustomerBizService.updateCustomerSubscriptions(tm, this, statusCodeHasChanged);
		return rValue;
	}

	public void setActiveStatus()
	{
		setStatus(CustomerRow.VALID);
	}

	public boolean isStatusActive()
	{
		// Only VALID (1) counts as active. For example, status 2 (unavailable) or 10 (invalid
		// address) both return false.
		long customerStatus = getStatus();
		if (customerStatus == CustomerRow.VALID)
			return true;
		else
			return false;
	}

	/* Lowercased email address */

	public String getEmailLower()
	{
		// The lowercased and mixed-case addresses live in separate columns. setEmailAddress does
		// not fill email_lower, so callers set both.
		return getString("email_lower");
	}

	public void setEmailLower(String address)
	{
		setString("email_lower", address, false);
	}

	/* Mixedcase email address */

	public String getEmailAddress()
	{
		return getString("active_email_address");
	}

	public void setEmailAddress(String address)
	{
		setString("active_email_address", address, false);
	}

	/* Alt_customer_Id*/

	public String getAltCustomerID()
	{
		return getString("alt_customer_id");
	}

	public void setAltCustomerID(String altID)
	{
		setString("alt_customer_id", altID, false);
	}

	public String getSalutation()
	{
		return getString("salutation");
	}

	public void setSalutation(String name)
	{
		setString("salutation", name);
	}

	public String getFirstName()
	{
		return getString("first_name");
	}

	public void setFirstName(String name)
	{
		setString("first_name", name);
	}

	public String getMiddleName()
	{
		return getString("middle_name");
	}

	public void setMiddleName(String name)
	{
		setString("middle_name", name);
	}

	public String getLastName()
	{
		return getString("last_name");
	}

	public void setLastName(String name)
	{
		setString("last_name", name);
	}

	/* Get line 1 of address */

	public String getAddressLine1()
	{
		return getString("address_line1");
	}

	/* Set line 1 of address */

	public void setAddressLine1(String address)
	{
		setString("address_line1", address);
	}

	/* Get line 2 of address */

	public String getAddressLine2()
	{
		return getString("address_line2");
	}

	/* Set line 2 of address */

	public void setAddressLine2(String address)
	{
		setString("address_line2", address);
	}
	
	public String getCity()
	{
		return getString("city");
	}

	public void setCity(String city)
	{
		setString("city", city);
	}

	public String getState()
	{
		return getString("state");
	}

	public void setState(String state)
	{
		setString("state", state);
	}

	public String getPostalCode()
	{
		return getString("postal_code");
	}

	public void setPostalCode(String code)
	{
		setString("postal_code", code);
	}

	public String getCountry()
	{
		return getString("country");
	}

	public void setCountry(String country)
	{
		setString("country", country);
	}
	

	public String getOrganization()
	{
		return getString("organization");
	}

	public void setOrganization(String org)
	{
		setString("organization", org);
	}

	public Date getBirthDate()
	{
		return getDate("birthdate");
	}

	public void setBirthDate(Date date)
	{
		setDate("birthdate", date);
	}

	public String getPhone()
	{
		return getString("phone");
	}
	
	public void setPhone(String phone)
	{
		setString("phone", phone);
	}

	public String getAltPhone()
	{
		return getString("alt_phone");
	}

	public void setAltPhone(String altPhone)
	{
		setString("alt_phone", altPhone);
	}
	public String getFax()
	{
		return getString("fax");
	}

	public void setFax(String fax)
	{
		setString("fax", fax);
	}

	public String getProvince()
	{
		return getString("province");
	}

	public void setProvince(String province)
	{
		setString("province", province);
	}

	/* Get Email Client ID */
	public long getEmailClientID()
	{
		return getLong("email_client_id");
	}

	/* Set Email Client ID */
	public void setEmailClientID(long id)
	{
		setLong("email_client_id", id);
	}

	/* Get X Mailer ID */
	public long getXMailerID()
	{
		return getLong("x_mailer_id");
	}

	/* Set X Mailer ID */
	public void setXMailerID(long id)
	{
		setLong("x_mailer_id", id);
	}

	public String getSMSNumber()
	{
		return getString("sms_number");
	}

	public void setSMSNumber(String smsNumber)
	{
		setString("sms_number", smsNumber);
	}

	public boolean isHtmlDetected()
	{
		return getIndicator("html_detected_ind");
	}
	
	public void setHtmlDetected(boolean flag)
	{
		setIndicator("html_detected_ind", flag);
	}
	
	/**
	 * @return 0 for default content type preference (based on handler's preference).
	 */
	public int getContentTypePreference()
	{
		return getInt("content_type_code");
	}
	
	/**
	 * @param id Accept 0 for default content type preference (based on handler's preference).
	 */
	public void setContentTypePreference(int id)
	{
		setInt("content_type_code", id);
	}
	
	public long getCurrentEmailClientID()
	{
		return getLong("curr_email_client_id");
	}
	
	public void setCurrentEmailClientID(long id)
	{
		setLong("curr_email_client_id", id);
	}
	
	public Date getEffectiveDate()
	{
		return getDate("effective_date");
	}

	public void setEffectiveDate(Date date)
	{
		setDate("effective_date", date);
	}

	public Date getTerminationDate()
	{
		return getDate("termination_date");
	}

	public void setTerminationDate(Date date)
	{
		setDate("termination_date", date);
	}

	public BaseCustAttributesRow setAttribute(AttributeRow attribute, String value)
	{
		// The attribute itself chooses which attributes table stores the value, through
		// getInstance(attribute).
		return BaseCustAttributesTable.getInstance(attribute).setAttribute(this, attribute, value);
	}

	public CustPreferencesRow addPreference(PreferenceRow preference, String value)
	{
		return CustPreferencesTable.getInstance().addPreference(this, preference, value);
	}

	/** every email the customer receives from a handler will be
	 ** bounce analyzed to see if it is a bounce message */
	public void setNeedsBounceAnalysis()
	{
		// The no-argument form always turns the indicator on. Use the boolean overload to clear
		// it.
		setNeedsBounceAnalysis(true);
	}
	public void setNeedsBounceAnalysis(boolean bounceAnalysis)
	{
		setIndicator("bounce_analysis_ind", bounceAnalysis);
	}

	/** returns the customer's subscription to the given conversation */
	public CustSubscriptionRow getSubscription(ConversationRow conversation)
	{
		return CustSubscriptionTable.getInstance().getSubscription(this, conversation);
	}

	public VArray getSubscriptions()
	{
		return CustSubscriptionTable.getInstance().getCustSubscriptions(this);
	}

	public static String getStatusText(int code)
	{
		// Codes with no case return null. For example, getStatusText(3) falls to default and
		// returns null, so callers displaying the text must handle null.
		String text = null;
		switch (code)
		{
			case 0 :
				text = "Inactive";
				break;
			case CustomerRow.VALID :
				text = "Active";
				break;
			case CustomerRow.UNAVAILABLE :
				text = "Unavailable (too many bounces)";
				break;
			case CustomerRow.INVALID_EMAIL_ADDRESS :
				text = "Invalid email address";
				break;
			default :
				break;
		}
		return text;
	}

	public Object getJoinColumnValue(String columnName)
	{
		// The match on "customer_id" ignores case, so "CUSTOMER_ID" also returns getID() rather
		// than a string. Every other name is read through getString, and a null columnName throws
		// NullPointerException from equalsIgnoreCase.
		if (columnName.equalsIgnoreCase("customer_id"))
		{
			return getID();
		}
		else
		{
			return getString(columnName);
		}
	}

	public boolean hasAttributeJoinValue(String columnName)
	{
		// For any column other than customer_id, this is true exactly when getString returns a
		// non-null value for it.
		return getJoinColumnValue(columnName) != null;
	}

}
