/*
 * Turns one customer element of an event request into a pending customer update, then writes it
 * through a TransactionManager. The constructor checks the identity, SendEmail and subscription
 * attributes and picks the lookup key. It also turns the remaining element attributes into
 * KcXmlCustomerColumn objects, and the CustomerAttribute and CustomerPreference children into
 * their own objects. save must follow construction: it finds or creates the customer row, applies
 * the columns and updates the row. It then saves each attribute and preference against that row
 * and applies the subscription action to the campaign's conversation. getCustomerId returns 0
 * until save reaches its last step.
 */
package com.soltedex.connect.common.net.xml.event;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.KcXmlSaveException;
import com.soltedex.connect.common.subscriptions.CustSubscription;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;
import com.soltedex.connect.common.sysparam.eventloader.ELIgnoreEmailAddressAttribute;

import java.text.MessageFormat;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A customer element of an event request.
 *
 * <p> The customer is identified by its email address or by a key field (ALT_CUSTOMER_ID or SMS_NUMBER).
 * The element carries customer columns, customer attributes and customer preferences, which are saved
 * to the Customer Table. A new customer row is created when no matching customer is found.</p>
 *
 * @See KcXmlEvent
 **/

final class KcXmlCustomer extends CRMObject
{

	//Subscription mutually exclusive flag values
	/**
	 * Subscribe customer to the conversation of the campaign
	 */
	public static final String SUBSCRIPTION_SUBSCRIBE = "subscribe";

	/**
	 * Unsubscribe customer from the conversation of the campaign
	 */
	public static final String SUBSCRIPTION_UNSUBSCRIBE = "unsubscribe";

	/**
	 * Unsubscribe customer from all conversations
	 */
	public static final String SUBSCRIPTION_UNSUBSCRIBE_ALL = "unsubscribe-all";

	/**
	 * Do nothing
	 */
	public static final String SUBSCRIPTION_IGNORE = "ignore";

	// constants used for calling subscription manager
	/**
	 * Subscribe the customer
	 */
	protected static final int FLAG_SUBSCRIBE = 1;

	/**
	 * Unsubscribe the customer
	 */
	protected static final int FLAG_UNSUBSCRIBE = 2;

	/**
	 * Unsubscribe all conversations
	 */
	protected static final int FLAG_UNSUBSCRIBE_ALL = 4;

	/**
	 * do nothing
	 * */
	protected static final int FLAG_IGNORE = 0;

	/**
	 * Stays null when the SendEmail attribute is absent or blank, so needsEmail can tell "not
	 * given" apart from an explicit true or false.
	 */
	private Boolean _sendEmail = null;

	/**
	 * Conversation subscription action.  Default is to subscribe customer to
	 * conversation
	 */
	private int _subscriptionAction = FLAG_SUBSCRIBE;

	/**
	 * Assigned only as the last step of save, so it holds 0 until a save has finished.
	 */
	private long	customerId	= 0;
	private String	emailAddress;
	/**
	 * keyField is "EmailAddress", or ALT_CUSTOMER_ID or SMS_NUMBER in whatever case the element
	 * spelled it; keyValue is the value lookupCustomer searches for.
	 */
	private String keyField;
	private String keyValue;
	private VArray	attributes	= new VArray();
	private VArray	preferences	= new VArray();
	/**
	 * Holds one KcXmlCustomerColumn per element attribute except KeyField and SubscribeAlways;
	 * save applies them to the customer row.
	 */
	private VArray	columns		= new VArray();
	private KcEventRequest eventRequest;
	/**
	 * Set from SubscribeAlways only when the Subscription attribute is blank; true maps to
	 * FLAG_SUBSCRIBE and false to FLAG_IGNORE.
	 */
	private boolean subscribeAlways = true;

	/**
	 * Reads and checks everything from the element up front and throws KcXmlException at the first
	 * bad value, so save works only from fields set here.
	 */
	protected KcXmlCustomer(Element element, KcEventRequest eventRequest) throws KcXmlException
	{
		this.eventRequest = eventRequest;
		this.emailAddress = element.getAttribute("EmailAddress");

		// When this setting is false, an email address is required. When it is true, a blank email
		// is allowed only if a KeyField attribute names another attribute with a non-blank value.
		ELIgnoreEmailAddressAttribute ignEmail = ELIgnoreEmailAddressAttribute.getInstance();

		// set the key field and value
		if (ignEmail.getBoolean()==false)
		{

			// DOM getAttribute returns an empty string for a missing attribute, so this
			// trim-length test is what catches an absent EmailAddress.
			if ( this.emailAddress == null || this.emailAddress.trim().length() == 0 )
				throw new KcXmlException("No email address for customer");
		}
		else
		{
			if ( this.emailAddress == null || this.emailAddress.trim().length() == 0 )
			{
				this.keyField = element.getAttribute( "KeyField" );
				if ( this.keyField == null || this.keyField.trim().length() == 0 )
				{
					throw new KcXmlException( "No email address and no key field for customer" );
				}
				else
				{
					this.keyValue = element.getAttribute( this.keyField );
					if ( this.keyValue == null || this.keyValue.trim().length() == 0 )
					{
						throw new KcXmlException( "No email address and value for " + this.keyField + " is not provided!" );
					}
				}
			}
		}

		// Must be exactly "true" or "false" after trimming, and case matters: "TRUE" throws, while
		// a missing attribute leaves _sendEmail null.
		String sendEmail = element.getAttribute("SendEmail").trim();

		if (!sendEmail.equals(""))
		{
			if (!sendEmail.trim().equals("true") && !sendEmail.trim().equals("false"))
			{
				String errMsg = MessageFormat.format("{0}: {1} is an invalid value for attribute {2}.",emailAddress,sendEmail,"SendEmail");
				throw new KcXmlException(errMsg);
			}
			else
			_sendEmail = new Boolean(sendEmail);
		}

		// Subscription takes precedence. SubscribeAlways is consulted only when Subscription is
		// blank, and when both are blank the default FLAG_SUBSCRIBE stands.
		String subscribeTo = element.getAttribute( "Subscription" ).trim();
		// check to see if we are using the new conv subscribe var...if not,
		// are using the default subscription options
		if ( subscribeTo.equals( "" ) )
		{
			String _subscribeAlways = element.getAttribute( "SubscribeAlways" );
			if ( _subscribeAlways.trim().length() > 0 )
			{
				// Boolean.valueOf gives true only for "true" ignoring case, so
				// SubscribeAlways="yes" yields false and therefore FLAG_IGNORE.
				this.subscribeAlways = Boolean.valueOf( _subscribeAlways ).booleanValue();
				this._subscriptionAction = this.subscribeAlways ? FLAG_SUBSCRIBE : FLAG_IGNORE;
				Debug.ELV.println( "subscribeAlways, value = " + this.subscribeAlways );
			}
			// else: uses default
		}
		else
		{
			// Matched case-sensitively against the SUBSCRIPTION_ constants; any other text, such
			// as "Subscribe", throws.
			if ( subscribeTo.equals( SUBSCRIPTION_SUBSCRIBE ) )
				_subscriptionAction = FLAG_SUBSCRIBE;
			else if ( subscribeTo.equals( SUBSCRIPTION_UNSUBSCRIBE ) )
				_subscriptionAction = FLAG_UNSUBSCRIBE;
			else if ( subscribeTo.equals( SUBSCRIPTION_UNSUBSCRIBE_ALL ) )
				_subscriptionAction = FLAG_UNSUBSCRIBE_ALL;
			else if ( subscribeTo.equals( SUBSCRIPTION_IGNORE ) )
				_subscriptionAction = FLAG_IGNORE;
			else
			{// wrong value for subscribe flag
				String errMsg = MessageFormat.format("{0}: {1} is an invalid value for attribute {2}.",
						this.emailAddress,subscribeTo,"Subscription");
				throw new KcXmlException( errMsg );
			}
		}

		// KeyField is read again whatever branch ran above, so this block decides the final key. A
		// blank key or "EmailAddress" makes the email address the key value.
		this.keyField = element.getAttribute( "KeyField" );

		if ( this.keyField == null || this.keyField.trim().length() == 0 || this.keyField.equals( "EmailAddress" ) )
		{
			this.keyField = "EmailAddress";
			this.keyValue = this.emailAddress;
		}
		else if ( this.keyField.equalsIgnoreCase( "ALT_CUSTOMER_ID" ) || this.keyField.equalsIgnoreCase( "SMS_NUMBER" ) )
		{
			// ALT_CUSTOMER_ID and SMS_NUMBER are recognised ignoring case, but the value is read
			// from the attribute spelled exactly as KeyField gives it.
			this.keyValue = element.getAttribute( this.keyField );
			if ( this.keyValue == null || this.keyValue.trim().length() == 0 )
			{
				throw new KcXmlException( "value for " + this.keyField + " is not provided!" );
			}
		}
		else
		{
			// Any other key name rejects the whole customer element.
			throw new KcXmlException( "Invalid lookup field " + this.keyField + "!" );
		}

		NamedNodeMap map = element.getAttributes();

		int i = map.getLength();
		// Walks the attributes from last to first. EmailAddress, SendEmail and Subscription also
		// become columns; setValue has no branch for the last two, so they have no effect on the
		// row.
		while ( --i >= 0 )
		{
			Node node = map.item(i);
			String name = node.getNodeName();

			// process the attributes, not the execution settings
			if ( !name.equals( "KeyField" ) && !name.equals( "SubscribeAlways" ))
			{// not other valid fields
				KcXmlCustomerColumn col = new KcXmlCustomerColumn(name, node.getNodeValue());

				// Exact-case comparison with keyField, which still has the element's spelling at
				// this point, so the attribute that supplied the key value is the one flagged.
				if ( name.equals( this.keyField ) )
				{
					col.setKeyField( true );
				}

				this.columns.addElement(col);
			}
		}

		// get customer attributes and preferences
		NodeList children = element.getChildNodes();
		// Only direct children named CustomerAttribute or CustomerPreference are read; text nodes
		// and other elements are skipped.
		if (children != null)
		{
		int len = children.getLength();

			for (int x = 0; x < len; x++)
			{
				Node child = children.item(x);

				if (child.getNodeName().equals("CustomerAttribute"))
				{
					KcXmlCustomerAttribute attr = new KcXmlCustomerAttribute((Element)child);

					addAttribute(attr);
				}
				else if (child.getNodeName().equals("CustomerPreference"))
				{
					KcXmlCustomerPreference pref = new KcXmlCustomerPreference((Element)child);
					addPreference(pref);
				}
			}
		}
	}
	private void addAttribute(KcXmlCustomerAttribute attr)
	{
		attributes.addElement(attr);
	}

	private void addPreference(KcXmlCustomerPreference pref)
	{
		preferences.addElement(pref);
	}

	long getCustomerId()
	{
		return customerId;
	}

	String getKeyField()
	{
		return this.keyField;
	}

	String getKeyValue()
	{
		return this.keyValue;
	}

	/**
	 * Call only after construction. Every write goes through tm and nothing here commits; an
	 * exception part way leaves earlier writes to the caller's transaction handling.
	 */
	void save(TransactionManager tm) throws KcXmlException, SubscriptionMgrException
	{
		long companyId = this.eventRequest.getCompanyId();

		long t=CRMTime.getCurrentMillis();

		// lookupCustomer never returns null: it gives back either an existing row or a new one
		// with company and status set.
		CustomerRow customer = lookupCustomer(companyId);

		Debug.ELVV.println("EL_Timer: parent: KcEventRequest saved (not commited) KcXmlCustomer in database, child: KcXmlCustomer lookup customer in database in (millis) "+(CRMTime.getCurrentMillis()-t) );
		for (int i = 0; i < this.columns.size(); i++)
		{
			KcXmlCustomerColumn col = (KcXmlCustomerColumn) this.columns.elementAt(i);
			// Columns apply in the constructor's reverse attribute order. This matters only when
			// two attributes differ just in case, such as City and CITY, because the later one
			// applied wins.
			col.setValue(customer);
		}

		customer.setProcess("EL");
		// The row is updated before attributes and preferences, which are saved against this
		// customer row and its ID.
		customer.update(tm);

		for (int i = 0; i < attributes.size(); i++)
		{
			KcXmlCustomerAttribute attr = (KcXmlCustomerAttribute) attributes.elementAt(i);
			attr.save(tm, customer, companyId);
		}

		for (int i = 0; i < preferences.size(); i++)
		{
			KcXmlCustomerPreference pref = (KcXmlCustomerPreference) preferences.elementAt(i);
			pref.save(tm, customer, companyId);
		}

		// Process conversation subscription flags.  Flags are mutually exclusive
		if ( this._subscriptionAction != FLAG_IGNORE) {

			CampaignRow campaign = this.eventRequest.getCampaignRow();
			if ( campaign != null) {

				// we should have a campaign to perform subscription to when Subscribe on conv basis is not false
				CustSubscription cust = new CustSubscription(tm);
				cust.setProcess("EL");

				switch ( this._subscriptionAction ) {
					case FLAG_SUBSCRIBE :
						t=CRMTime.getCurrentMillis();
						cust.subscribe( customer.getID(), campaign.getConversationID() );
						Debug.ELVV.println("EL_Timer: parent: KcEventRequest saved (not commited) KcXmlCustomer in database, child: KcXmlCustomer subscribe customer in (millis) "+(CRMTime.getCurrentMillis()-t) );
						break;
					case FLAG_UNSUBSCRIBE :
						cust.unsubscribe( customer.getID(), campaign.getConversationID() );
						break;
					case FLAG_UNSUBSCRIBE_ALL :
						cust.unsubscribe( customer.getID() );
						break;
					default :
						String errMsg = MessageFormat.format("Unknown subscription flag {0}!", new Integer(this._subscriptionAction));
						throw new KcXmlException( errMsg );
				}
			}
		}
		// Recorded last, so an exception anywhere above leaves getCustomerId at its earlier value.
		this.customerId = customer.getID();
	}

	/**
	 * Searches the company's customers by the chosen key, or returns a new row that has not yet
	 * been written.
	 */
	private CustomerRow lookupCustomer (long companyId) throws KcXmlSaveException
	{
		CustomerRow customer = null;

		if (this.keyField.equals( "EmailAddress" ) )
		{
			DataRowArray	array = CustomerTable.getInstance().getOrderedCustomerByEmail(companyId, this.keyValue);

			// With several rows for one email, the first of the ordered list is the fallback, and
			// a customer subscribed to the campaign's conversation is preferred. With three
			// matches of which two are subscribed, the first subscribed one is used; with none
			// subscribed, the first ordered row stays.
			switch (array.size())
			{
				case 0 :	// a new row is created below
					break;

				case 1 :
					customer = (CustomerRow) array.elementAt(0);
					break;

				default :
			customer = (CustomerRow)array.elementAt(0);
			// we need the customer associated with the conversation of the campaign
			ConversationRow convRow = null;

			if ( this.eventRequest.getCampaignRow() != null )
			{
				convRow = this.eventRequest.getCampaignRow().getConversation();
			}
			if ( convRow != null )
			{
				DataRowArray convArray = CustomerTable.getInstance().getSubscribedCustomerByEmail( companyId,
				this.keyValue, convRow );
				switch ( convArray.size() )
				{
					case 0:
						Debug.ELV.println( "No customer  found for email address " + this.keyValue + ", subscribed to conversation " + convRow.getID() );
						break;
					case 1:
						customer = (CustomerRow)convArray.elementAt( 0 );
						break;
					default:
						customer = (CustomerRow)convArray.elementAt( 0 );
						Debug.ELV.println( "Multiple customers (#" + convArray.size() +
						") found for email address " + this.keyValue
						+ ", subscribed to conversation " + convRow.getID() + ". Selecting customer "
						+ customer.getID() );
						break;
				}
			}
			else
				Debug.ELV.println( "Cannot find subscribed customer list as campaign is null" );
			Debug.EL.println("Multiple customers (#" + array.size() + ") found for email address " + this.keyValue + ". Selecting customer " + customer.getID());

		}
		}
		else if ( this.keyField.equalsIgnoreCase( "ALT_CUSTOMER_ID" ) )
		{
			// Each of these lookups yields at most one row; null falls through to creating a new
			// customer.
			customer = CustomerTable.getInstance().getCustomerByAlternativeCustomerID( companyId, this.keyValue );
		}
		else if ( this.keyField.equalsIgnoreCase( "SMS_NUMBER" ) )
		{
			customer = CustomerTable.getInstance().getCustomerBySMSNumber( companyId, this.keyValue );
		}

		if ( customer== null )
		{
			// A new row gets only company and active status here; the key value reaches it through
			// the matching column applied in save.
			customer = (CustomerRow) CustomerTable.getInstance().createRow();
			customer.setCompanyID(companyId);
			customer.setStatus(1 /* active */);
		}

		return customer;
	}

	public String toString()
	{
		StringBuffer buff = new StringBuffer("KcCustomer( email address: " + this.emailAddress + Util.newLine);

		for (int i = 0; i < this.columns.size(); i++)
		{
			buff.append(this.columns.elementAt(i));
		}

		for (int i = 0; i < attributes.size(); i++)
		{
			buff.append((KcXmlCustomerAttribute) attributes.elementAt(i));
		}

		for (int i = 0; i < preferences.size(); i++)
		{
			buff.append((KcXmlCustomerPreference) preferences.elementAt(i));
		}

		return buff.toString();
	}

	public Boolean needsEmail()
	{
		return _sendEmail;
	}

	/**
	 * get the Subscription Action for this conversation
	 * @return one of the FLAG_ constants
	 */
	public int getSubscriptionAction( )
	{
		return this._subscriptionAction;
	}
}
