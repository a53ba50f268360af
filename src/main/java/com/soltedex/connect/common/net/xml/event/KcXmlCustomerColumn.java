/*
 * Holds one customer element attribute as a name and a raw string, and copies it onto the matching
 * CustomerRow field. The name is lower-cased when constructed and compared ignoring case in
 * setValue, so any spelling of a known column works. Names with no branch are silently ignored.
 */
package com.soltedex.connect.common.net.xml.event;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.net.xml.KcXmlException;

import java.text.MessageFormat;
import java.util.Date;

/**
 * A KcXmlCustomerColumn is a customer table column.
 */
final class KcXmlCustomerColumn extends CRMObject
{
	private String name;
	private String value;
	/**
	 * Set by KcXmlCustomer on the attribute that supplied its lookup key; setValue does not
	 * consult it.
	 */
	private boolean keyField = false;

	protected KcXmlCustomerColumn(String name, String value)
	{
		this.name = name.toLowerCase();
		this.value = value;
	}

	void setKeyField( boolean keyField )
	{
		this.keyField = keyField;
	}

	boolean isKeyField( )
	{
		return this.keyField;
	}

	/**
	 * Most columns copy the string as it is, including null. Only BIRTHDATE and EMAIL_CLIENT_ID
	 * convert it.
	 */
	void setValue( CustomerRow customer ) throws KcXmlException
	{
		if ( this.name.equalsIgnoreCase( "ALT_CUSTOMER_ID" ) )
		{
			customer.setAltCustomerID( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "EmailAddress" ) )
		{
			customer.setEmailAddress( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "FIRST_NAME" ) )
		{
			customer.setFirstName( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "MIDDLE_NAME" ) )
		{
			customer.setMiddleName( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "LAST_NAME" ) )
		{
			customer.setLastName( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "SALUTATION" ) )
		{
			customer.setSalutation( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "ADDRESS_LINE1" ) )
		{
			customer.setAddressLine1( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "ADDRESS_LINE2" ) )
		{
			customer.setAddressLine2( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "CITY" ) )
		{
			customer.setCity( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "STATE" ) )
		{
			customer.setState( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "POSTAL_CODE" ) )
		{
			customer.setPostalCode( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "COUNTRY" ) )
		{
			customer.setCountry( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "ORGANIZATION" ) )
		{
			customer.setOrganization( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "BIRTHDATE" ) )
		{
			Date birthdate = null;
			// A blank BIRTHDATE clears the date by passing null. Otherwise the text must be epoch
			// milliseconds, so "86400000" is one day after the epoch. Any value for which
			// Numbers.getLong returns the -1 fallback throws, and that includes the literal "-1".
			if ( this.value != null && this.value.trim().length() != 0 )
			{
				long ldate = Numbers.getLong( this.value, -1 );
				if ( ldate == -1 )
				{
					String errMsg = MessageFormat.format("Incorrect format ({0}) for the {1} column.", this.value, "BIRTHDATE");
					throw new KcXmlException( errMsg  );
				}
				else
				{
					birthdate = new Date( ldate );
				}
			}
			customer.setBirthDate( birthdate );
		}
		else if ( this.name.equalsIgnoreCase( "PHONE" ) )
		{
			customer.setPhone( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "FAX" ) )
		{
			customer.setFax( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "EMAIL_CLIENT_ID" ) )
		{
			// Text that Numbers.getLong cannot read is stored as 0 rather than raising an error.
			customer.setEmailClientID( Numbers.getLong( this.value, 0 ) );
		}
		else if ( this.name.equalsIgnoreCase( "SMS_NUMBER" ) )
		{
			customer.setSMSNumber( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "PROVINCE" ) )
		{
			customer.setProvince( this.value );
		}
		else if ( this.name.equalsIgnoreCase( "ALT_PHONE" ) )
		{
			customer.setAltPhone( this.value );
		}
	}

	public String toString()
	{
		StringBuffer buff = new StringBuffer("Customer Column( name: " + this.name + ", value: " + this.value + ")" + Util.newLine);

		return buff.toString();
	}
}
