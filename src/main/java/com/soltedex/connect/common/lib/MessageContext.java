package com.soltedex.connect.common.lib;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Parser;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DomainRow;
import com.soltedex.connect.common.db.DomainTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.sysparam.receiver.MailReceiverDomainName;

import java.io.Serializable;

/**
 * Class to encapsulate logic/information needed to send or receive an email
 * message. MessageContext deals with identification of the Customer and the
 * instance that triggered contact with the end user.
 */
public class MessageContext extends CRMObject implements Serializable
{
	// ------------------------ Member Variables ------------------------
	/** Customer. */
	private long customerId = 0;

	/** Instance used to send this customer an email message. */
	private long instanceId = 0;

	/**
	 * EventQ entry, if any, that triggered the above same instance to trigger
	 * the email message.
	 */
	private long eventQueueId = 0;

	/** domain */
	private long domainId = 0;

	/** SMS server used */
	private long smppServerId = 0;

	/** Name of the receiver used in the email address */
	private String receiverName;

	/** Domain from which email message was sent */
	private String receiverDomain;

	// ------------------------ Transient Variables -----------------------
	/**
	 * Email address of end user. This is only used within a single step. DO NOT
	 * use it across steps!
	 */
	private String customerEmailAddress;

	/** String representation of a MessageContext. */
	private String contextString = null;

	/** EMAIL or SMS? */
	private boolean isEmail = true;

	// DO NOT SERIALIZE!
	private transient InstanceQueueRow instanceQueueRow;

	// ------------------------ Getters/Setters -------------------------
	/**
	 * Getter for customer id.
	 * 
	 * @return Customer Id.
	 */
	public long getCustomerId()
	{
		return this.customerId;
	} // end of getCustomerId( )

	/**
	 * Setter for customer id.
	 * 
	 * @param id
	 *            Customer Id.
	 */
	public void setCustomerId(long id)
	{
		this.customerId = id;
		// Any change to customer, instance or event queue id clears the cached context string so
		// that it is rebuilt. Domain, receiver and SMPP changes do not affect it.
		this.contextString = null;
	} // end of setCustomerId( )

	/**
	 * Getter for instance id.
	 * 
	 * @return Instance Id.
	 */
	public long getInstanceId()
	{
		return this.instanceId;
	} // end of getInstanceId( )

	/**
	 * Setter for instance id.
	 * 
	 * @param id
	 *            Instance Id.
	 */
	public void setInstanceId(long id)
	{
		this.instanceId = id;
		this.contextString = null;
	} // end of setInstanceId( )

	/**
	 * Getter for EventQ id.
	 * 
	 * @return EventQ Id.
	 */
	public long getEventQueueId()
	{
		return this.eventQueueId;
	} // end of getEventQueueId( )

	/**
	 * Setter for EventQ id.
	 * 
	 * @param id
	 *            EventQ Id.
	 */
	public void setEventQueueId(long id)
	{
		this.eventQueueId = id;
		this.contextString = null;
	} // end of setEventQueueId( )

	/**
	 * Getter for domain id
	 * 
	 * @return Domain Id.
	 */
	public long getDomainId()
	{
		// 0 means not yet known. The id is looked up once from the customer's email address and
		// then kept.
		if (domainId == 0)
			setDomainId(getDomainIDFromDB());

		return this.domainId;
	} // end of getDomainId( )

	/**
	 * Setter for domain id.
	 * 
	 * @param id
	 *            Domain Id.
	 */
	public void setDomainId(long id)
	{
		this.domainId = id;

	} // end of setDomainId( )

	public long getDomainIDFromDB()
	{
		CustomerRow row = (CustomerRow) CustomerTable.getInstance().getRow(getCustomerId());

		// The customer row is used without a null check, so the customer id must refer to an
		// existing customer.
		DomainRow dRow = DomainTable.getInstance().geTrackedDomainRow(row.getEmailAddress(), 100L);

		if (dRow != null)
		{
			return dRow.getID();
		}

		// When no tracked domain matches the address, domain 1 is used.
		return 1;
	}

	/**
	 * Getter for receiver name.
	 * 
	 * @return Receiver Name.
	 */
	public String getReceiverName()
	{
		return this.receiverName;
	} // end of getReceiverName( )

	/**
	 * Setter for receiver name.
	 * 
	 * @param name
	 *            Receiver Name.
	 */
	public void setReceiverName(String name)
	{
		this.receiverName = name;
	} // end of setReceiverName( )

	/**
	 * Getter for receiver domain.
	 * 
	 * @return Receiver Domain.
	 */
	public String getReceiverDomain()
	{
		// With no domain set, the system parameter is read on every call without caching, so
		// changes to it show up at once.
		return (this.receiverDomain == null) ? MailReceiverDomainName.getInstance().getValueNoCache() : this.receiverDomain;
	} // end of getReceiverDomain( )

	/**
	 * Setter for receiver domain.
	 * 
	 * @param domain
	 *            Receiver Domain.
	 */
	public void setReceiverDomain(String domain)
	{
		this.receiverDomain = domain;
	} // end of setReceiverDomain( )

	/**
	 * Sets the email flag in messageContext
	 * 
	 * @param flag
	 *            Boolean flag for email type
	 */
	public void setEmailFlag(boolean flag)
	{
		isEmail = flag;
	}

	/**
	 * Gets the email flag from messageContext
	 * 
	 */
	public boolean getEmailFlag()
	{
		return isEmail;
	}

	/**
	 * Getter for Smpp server Id.
	 * 
	 * @return Server Id.
	 */
	public long getSmppServerId()
	{
		return this.smppServerId;
	} // end of getSmppServerId( )

	/**
	 * Setter for smpp Server id.
	 * 
	 * @param id
	 *            smpp server Id.
	 */
	public void setSmppServerId(long id)
	{
		this.smppServerId = id;
	} // end of setSmppServerId( )

	/**
	 * Getter for customer email address.
	 * 
	 * @return Customer email address.
	 */
	public String getCustEmailAddress()
	{
		return this.customerEmailAddress;
	} // end of getCustEmailAddress( )

	/**
	 * Setter for customer email address.
	 * 
	 * @param address
	 *            Customer email address.
	 */
	public void setCustEmailAddress(String address)
	{
		this.customerEmailAddress = address;
	} // end of setCustEmailAddress( )

	/**
	 * Returns string version of this MessageContext. The intent is to build a
	 * string that contains all info about this object; it is not supposed to be
	 * a human readable form, that's what the toString() method is for!
	 * 
	 * @return the string version of MessageContext
	 */
	public String getContextString()
	{
		// Built as "customer.instance.eventQueue", for example "11082.3290.0".
		// parseContextFromString reads these three back from a reply address.
		if (contextString == null)
			contextString = Long.toString(this.getCustomerId()) + '.' + this.getInstanceId() + '.' + this.getEventQueueId();

		return contextString;
	}

	// ---------------------------- Functions ----------------------------
	/**
	 * Determine whether this instance is valid or not.
	 * 
	 * @return true if it is valid; false otherwise
	 */
	public boolean isValid()
	{
		return this.getCustomerId() != 0 && this.getInstanceId() != 0;
	} // end of isValid( )

	/**
	 * Get the instance associated with this message context.
	 * 
	 * @return The instance associated with this message context, or
	 *         <code>null</code> if no instance can be found.
	 */
	public InstanceQueueRow getInstance()
	{
		return this.getInstance(false);
	} // end of getInstance( )

	/**
	 * Get the instance associated with this message context.
	 * 
	 * @param fromCache
	 *            If true, return the instance from cache. If an
	 *            instance was retrieved earlier (from cache or otherwise), it
	 *            will still be returned.
	 * @return The instance associated with this message context, or
	 *         <code>null</code> if no instance can be found.
	 */
	public InstanceQueueRow getInstance(boolean fromCache)
	{
		if (this.instanceQueueRow == null)
		{
			// The first row fetched is kept for later calls whatever fromCache is, and
			// setInstanceId does not clear it. The field is transient and so is fetched again
			// after deserialization.
			this.instanceQueueRow = (InstanceQueueRow) InstanceQueueTable.getInstance().getRow(this.getInstanceId(), fromCache);
		} // end if()

		return this.instanceQueueRow;
	} // end of getInstance( boolean )

	/**
	 * Generate a from email address based on this context. The address
	 * generated is what replies are parsed with to recover this context.
	 * 
	 * @return The generated from email address.
	 */
	public String getFromAddress()
	{
		return this.getReceiverName() + '.' + this.getContextString() + '@' + this.getReceiverDomain();
	} // end of getFromAddress( )

	/**
	 * This is same as "getFromAddress", except that it does NOT include
	 * trackID.
	 */
	public String getFromAddressWithoutTrackID()
	{
		return this.getReceiverName() + '@' + this.getReceiverDomain();
	}

	// ///////////////////////////////////////////////////////
	// parseContextFromString
	// ///////////////////////////////////////////////////////
	/**
	 * Parses message context from the given string. The string is assumed to be
	 * an email address with encoded values string.
	 * 
	 * @param from
	 *            A string representation of an email address that
	 *            contains the encoded message context.
	 */
	public void parseContextFromString(String from)
	{
		// it is possible for an invalid address to have a null in the from
		Debug.assertSkip(from != null);
		if (from == null)
		{
			Debug.LG.println("To or From address is null.");
			return;
		}

		// extract only the email address from the 'from' string
		from = extractAddress(from);

		int atIndex = from.indexOf('@');
		if (atIndex == -1)
		{
			Debug.MR.println("Unexpected reply message--error in parsing context (message context not found in from email addres): from=" + from);
			return;
		}
		// Now, parse out the fields; the last three are the context values
		//
		String[] vals = Parser.getTokenArray(from.substring(0, atIndex), '.');
		if (vals.length >= 3)
		{
			this.setCustomerId(Numbers.getLong(vals[vals.length - 3], 0));
			this.setInstanceId(Numbers.getLong(vals[vals.length - 2], 0));
			this.setEventQueueId(Numbers.getLong(vals[vals.length - 1], 0));
		}
		else
		{
			Debug.MR.println("Unexpected reply message--error in parsing context (message context not found in from email addres): from=" + from);
		}
	} // end of parseContextFromString( String )

	private String extractAddress(String addr)
	{
		// A quoted display name is dropped before looking for '<', so a '<' inside the quotes is
		// not mistaken for the address start.
		int startIndex = addr.indexOf('"');
		if (startIndex != -1)
		{
			startIndex++;
			int endIndex = addr.indexOf('"', startIndex);
			if (endIndex != -1)
			{
				addr = addr.substring(endIndex + 1).trim();
			}
		}

		startIndex = addr.indexOf('<');
		if (startIndex != -1)
		{
			startIndex++;
			int endIndex = addr.indexOf('>', startIndex);
			if (endIndex == -1)
			{
				// A '<' with no closing '>' takes the rest of the string as the address.
				return addr.substring(startIndex);
			}
			else
			{
				return addr.substring(startIndex, endIndex);
			}
		}

		// No <> pair
		return addr.trim();
	}

	/**
	 * Verify that the given email address ("from") contains a valid trackID
	 * associated with it.
	 */
	public static boolean isAddressValid(String addr)
	{
		if (addr == null)
		{
			return false;
		}

		int atIndex = addr.indexOf("@");

		if (atIndex != -1)
		{
			String receiverName = addr.substring(0, atIndex);
			String receiverDomain = addr.substring(atIndex + 1);

			if (receiverDomain.length() > 0)
			{
				// There are expected to be three numbers delimited
				// by period after a non-empty name
				// eg attribRoute.11082.3290.0
				int dotIndex = -1;
				long checkValue = 0;

				// Reads three numbers from the right. The first, the event queue id, may be 0, but
				// the instance and customer ids must be at least 1. Negative numbers and
				// non-numbers are rejected. A non-empty name must remain in front of them.
				for (int i = 0; i < 3; i++)
				{
					dotIndex = receiverName.lastIndexOf(".");
					if (dotIndex == -1)
					{
						return false;
					}
					try
					{
						if (Long.parseLong(receiverName.substring(dotIndex + 1)) < checkValue)
						{
							// The value is smaller than the allowed range
							return false;
						}

					} catch (NumberFormatException nfe)
					{
						// Not a number
						return false;
					}

					receiverName = receiverName.substring(0, dotIndex);

					if (receiverName.length() == 0)
					{
						return false;
					}
					// From the second number on, 0 is no longer allowed.
					checkValue = 1;
				}
				return true;
			}
		}
		return false;
	}

	// ////////////////////////////////////////////////////////////
	// toString
	// ///////////////////////////////////////////////////////////
	public String toString()
	{
		return "MessageContext { customer id = " + this.customerId + "; instance id = " + this.instanceId + "; event queue id = " + this.eventQueueId + " }";
	} // end of toString( )

	// ////////////////////////////////////////////////////////////
	// equals
	// ///////////////////////////////////////////////////////////
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (obj == null || !(obj instanceof MessageContext))
		{
			return false;
		}

		MessageContext mc = (MessageContext) obj;
		return this.customerId == mc.customerId && this.instanceId == mc.instanceId && this.eventQueueId == mc.eventQueueId;
	} // end of equals( Object )

	public int hashCode()
	{
		int hash = 0;
		// The compound assignment narrows each long to its low 32 bits. Equal contexts therefore
		// still hash alike, matching equals.
		hash ^= this.customerId;
		hash ^= this.instanceId;
		hash ^= this.eventQueueId;
		return hash;
	} // end of hashCode( )
}
