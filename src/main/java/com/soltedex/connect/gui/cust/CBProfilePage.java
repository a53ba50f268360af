/*
 * Edits the navigator's customer from the profile form and reports bad input back to the page.
 * setValues copies the form fields onto the customer, moves the status by the checkbox, builds and
 * checks the birth date, then applies the email rule chosen by the ELIgnoreEmailAddressAttribute
 * setting. Failures are thrown as BusinessObjectException with a reason code, and alertMessage
 * maps each code to a message that keeps the user on the page. The remaining methods build HTML
 * pieces and status text from the same customer object.
 */
package com.soltedex.connect.gui.cust;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.customer.CustAttribute;
import com.soltedex.connect.common.bl.customer.CustChannelAddressAttributeList;
import com.soltedex.connect.common.bl.customer.Customer;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.sysparam.eventloader.ELIgnoreEmailAddressAttribute;
import com.soltedex.connect.gui.html.HashSelect;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/************************************************************************

Profile Page

************************************************************************/
public class CBProfilePage extends NewJspPage implements OKCancelPage
{
    public static final String SALUTATION = "salutation";
    public static final String FIRST_NAME ="firstName";
    public static final String MIDDLE_NAME ="middleName";
    public static final String LAST_NAME = "lastName";
    public static final String BIRTH_DATE = "birthDate";
    public static final String ADDRESS_1 = "address1";
    public static final String ADDRESS_2 = "address2";
    public static final String POSTAL_CODE = "postalCode";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String COUNTRY = "country";
    public static final String EMAIL_ADD = "emailAddress";
    public static final String PHONE_NO = "phoneNumber";
    public static final String ALT_PHONE_NO = "altPhoneNumber";
    public static final String SMS_NUMBER = "smsNumber";
    public static final String FAX = "fax";
    public static final String ORGANIZATION = "organization";
    public static final String CONTENT_TYPE = "contentType";

    /**
     * These are instance fields rather than static ones because they are looked up in the page
     * locale loc.
     */
    public final String UNAVAILABLE_STATUS = I18n.get( "customer.label.status.statusUnavailable", loc );
    public final String INVALID_STATUS = I18n.get( "customer.label.status.statusInvalidEmail", loc );
    public static final String P_STATUS_VALUE = "1";
    public static final String P_STATUS = "status";
    public static final String ALT_CUST_ID = "alCustId";
	public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String YEAR = "year";

	/**
	 * Reason codes carried by BusinessObjectException and matched in alertMessage to choose the
	 * message.
	 */
	private static final int BIRTH_DT_0000 = 1;
	private static final int BIRTH_DT_FOUR_DIGIT = 2;
	private static final int BIRTH_DT_WRONG = 3;
	/**
	 * Sentinels the form sends for "nothing selected": Calendar months run 0 to 11 and days stop
	 * at 31, so 12 and 32 cannot clash with a real choice.
	 */
	private static final int EMPTY_MONTH = 12;
	private static final int EMPTY_DAY = 32;
	private static final int EMPTY_SMS_OR_EMAIL = 33;

    String cust_exists_msg = I18n.get("customer.edit.error.customer.exists", loc);
    String four_digit_msg = I18n.get("customer.edit.error.year.format.invalid", loc);
	String date_0000 = I18n.get("customer.edit.error.year.invalid", loc);
	String date_wrong = I18n.get("customer.edit.error.birthdate.invalid", loc);

	String sms_or_email_must_exist = I18n.get("customer.edit.error.emailAddressOrSmsRequired", loc);

    private Customer customer = null;
    /**
     * Browser locale, used only to decide which name and address fields are read.
     */
    private java.util.Locale locale = Localizer.getBrowserLocale();

    public CBProfilePage( CustNavigator nav, HttpServletRequest request )
    {
        super( nav, request );
        customer = nav.getCustomer();
        setObject( customer );
    }


	private void validateDate() throws BusinessObjectException
	{

		int month = getIntParam( MONTH );
		int day = getIntParam( DAY );
		int year = getIntParam( YEAR );
		// The year is also read as a string because an empty year cannot be told apart from a
		// number.
		String stringYear = getStringParam( YEAR );

		// Checked only when all three parts are chosen: year "0" throws BIRTH_DT_0000, "999" or
		// "10000" throws BIRTH_DT_FOUR_DIGIT, and "1985" passes.
		if (month != EMPTY_MONTH && day != EMPTY_DAY && !stringYear.equals( "" ))
		{
			if (year == 0)
			{
				throw new BusinessObjectException(date_0000, BIRTH_DT_0000);
			}
			else if (year < 1000 || year > 9999)
			{
				throw new BusinessObjectException(four_digit_msg, BIRTH_DT_FOUR_DIGIT);
			}
		}
	}

    protected void setValues() throws BusinessObjectException
    {
        // The stored status is read before any change, so the checkbox transitions below compare
        // against it.
        int _status = customer.getStatus();

        // Locale.equals also compares country and variant, so only a locale equal to the bare
        // Japanese language locale skips these three fields.
        if (!locale.equals( Locale.JAPANESE ))
        {
            customer.setSalutation( getStringParam( SALUTATION ) );
            customer.setMiddleName( getStringParam( MIDDLE_NAME ) );
            customer.setCountry( getStringParam( COUNTRY ) );
        }

        customer.setFirstName( getStringParam( FIRST_NAME ) );
        customer.setLastName( getStringParam( LAST_NAME ) );
        customer.setAddress1( getStringParam( ADDRESS_1 ) );
        customer.setAddress2( getStringParam( ADDRESS_2 ) );
        customer.setCity( getStringParam( CITY ) );
        customer.setPostalCode( getStringParam( POSTAL_CODE ) );
        customer.setState( getStringParam( STATE ) );
        customer.setPhoneNumber( getStringParam( PHONE_NO ) );
        customer.setAltPhoneNumber( getStringParam( ALT_PHONE_NO ) );
        customer.setSMSNumber( getStringParam( SMS_NUMBER ) );
        customer.setFax( getStringParam( FAX ) );
        customer.setOrganization( getStringParam( ORGANIZATION ) );
        customer.setContentTypeCode( getIntParam( CONTENT_TYPE ) );
        customer.setAltCustomerID( getStringParam( ALT_CUST_ID ) );

        // Each attribute takes the request parameter of the same name; an empty value leaves the
        // old value, so this form cannot clear an attribute.
        CustChannelAddressAttributeList attributesList = customer.getChannelAddressAttributesUnmodified();
        for (int i=0; i<attributesList.size(); i++)
        {
            CustAttribute attrib = (CustAttribute) attributesList.elementAt(i);
            String value = getStringParam(attrib.getName());
            if (! value.equals(""))
            {
                attrib.setValue(getStringParam(attrib.getName()));
            }
        }

        // Status 1 with the box unchecked becomes 0, and status 10, 2 or 0 with the box checked
        // becomes 1; every other combination keeps its status.
        if (_status == 1 && !(getBoolParam(P_STATUS)))
        {
            customer.setStatus(0);
        }
        if ((_status == 10 || _status == 2 || _status == 0) && (getBoolParam(P_STATUS)))
        {
            customer.setStatus(1);
        }
		// All the setters above have already run, so the customer keeps those edits even when a
		// date or email check below throws.
		customer.setBirthDate( getBirthDate() );
		validateDate(); // throws BusinessObjectException if the parameters are not valid

        // When the setting is false, the trimmed email is always stored, even if empty; when true,
        // email or SMS must be given, and an empty email keeps the old address.
        ELIgnoreEmailAddressAttribute elIgnoreEmailAddressAttribute = ELIgnoreEmailAddressAttribute.getInstance();

        if (elIgnoreEmailAddressAttribute.getBoolean() == false)
        {
             customer.setEmailAddress( getStringParam( EMAIL_ADD ).trim() );
        }
        else
        {
	        if (getStringParam( EMAIL_ADD ).trim().length() < 1 &&
            	getStringParam( SMS_NUMBER ).trim().length() < 1)
	        {
				throw new BusinessObjectException(sms_or_email_must_exist, EMPTY_SMS_OR_EMAIL );
	        }
			else
			{
				if ( getStringParam( EMAIL_ADD ).trim().length() > 0)
					customer.setEmailAddress( getStringParam( EMAIL_ADD ).trim() );
			}
        }
    }

    public String getHtmlContentDropdown()
    {
        // Lists every possible content type, with the customer's current code preselected.
        HashSelect select = new HashSelect( customer.getPossibleContentTypes() );
        select.allElements();
        select.setSelectedValue( customer.getContentTypeCode() );
        return select.getHTML();
    }

    public void processEvent( UpdateAndGoEvent ev )
    {
        updateObject( ev );
    }

    public String getStatusName()
    {
        String statusName;

        int _status = customer.getStatus();
        // Status 2 gives the unavailable text and any other status gives the invalid text;
        // showStatusName only shows this for 2 or 10, so 10 displays as invalid.
        if (_status == 2)
			statusName = UNAVAILABLE_STATUS;
		else
			statusName = INVALID_STATUS;
        return statusName;
	}

    public boolean showStatusName()
    {
        boolean display;

        int _status = customer.getStatus();
        if (_status == 10 || _status == 2)
			display = true;
		else
			display = false;
        return display;
	}

	public String getStatusCheckbox()
	{
        boolean disabled = false;
        String val = P_STATUS_VALUE;
        boolean checked = false;
        int _status = customer.getStatus();
        Debug.CE.println("_status = " + _status);
        // The box is checked for status 1, or when the customer has no CB email address; it is
        // never disabled.
        if (_status == 1)
        {
            checked = true;
        }

        if (customer.getCBEmailAddress() == null)
        {
            checked = true;
        }

		return (getHtmlNameValue(P_STATUS,val, checked, disabled));

	}

    protected boolean alertMessage( UIEvent ev, Exception ex )
	{
        String msg;

		// This assumes ex is a BusinessObjectException; the reason codes are checked in order, and
		// every branch returns false.
		if (((BusinessObjectException)ex).getReason() == EMPTY_SMS_OR_EMAIL)
		{
			ev.alertAndStay( ex.getMessage());
			return false;
		}
        else if ( getStringParam(EMAIL_ADD).equals( "" ))
        {
            msg = I18n.get("customer.edit.error.emailAddressRequired.old", loc);
            ev.alertAndStay(msg);
            return false;
        }
        else if (((BusinessObjectException)ex).getReason() == BIRTH_DT_WRONG)
		{
			ev.alertAndStay(date_wrong);
			// The rejected date is cleared from the customer so the page does not show it again.
			customer.setBirthDate(null);
			return false;
		}
        else if (((BusinessObjectException)ex).getReason() == BIRTH_DT_0000)
		{
			ev.alertAndStay(date_0000);
			customer.setBirthDate(null);
			return false;
		}
        else if (((BusinessObjectException)ex).getReason() == BIRTH_DT_FOUR_DIGIT)
		{
			ev.alertAndStay(four_digit_msg);
			return false;
		}
		return false;
	}

	public Date getBirthDate() throws BusinessObjectException
	{
		Date date = new Date();
		Calendar calendar; 
		// Missing month, day or year parameters default to 0.
		int month = getIntParam( MONTH, 0 );
		int day = getIntParam( DAY, 0);
		int year = getIntParam( YEAR, 0 ); 
		//Here gets the string param because user can select empty year
		String stringYear = getStringParam( YEAR );

		// All three empty means no birth date (null), and only some of them empty throws
		// BIRTH_DT_WRONG; for example, month 0, day 15 and year 1990 give midnight on 15 January
		// 1990.
		if ( (month == EMPTY_MONTH) &&(day == EMPTY_DAY) && (stringYear.equals( "" )))
		{
			date = null;
		}
		else if ( (month == EMPTY_MONTH) || (day == EMPTY_DAY) || (stringYear.equals( "" )))
		{
			throw new BusinessObjectException(date_wrong, BIRTH_DT_WRONG);
		}
		else
		{
		     Debug.CE.println( "in second if of getbirthdate" );
		    calendar = Calendar.getInstance();
			// clear zeroes the time fields so only the date is kept.
			calendar.clear();
			// Calendar is lenient by default, so month 1 with day 31 rolls over into March instead
			// of failing.
			calendar.set( year, month, day );
			date = calendar.getTime();
		}
		return date;
	}

    public CustChannelAddressAttributeList getChannelAddressAttributes()
    {
        // Returns the same list that setValues updates by parameter name.
        return customer.getChannelAddressAttributesUnmodified();
    }

} // CBProfilePage
