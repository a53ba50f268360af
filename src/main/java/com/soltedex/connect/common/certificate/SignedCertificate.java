package com.soltedex.connect.common.certificate;

import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/*
 * This class provides access to the Connect license information
 * held in the license properties.
 */


public class SignedCertificate extends XCertificate
{

	public final static String LICENSE_PROP_NUMBER_OF_BULK_CM 	= "ct.cm.bulk.cnt";
	public final static String LICENSE_PROP_NUMBER_OF_ET_CM 	= "ct.cm.et.cnt";

    public static final String LICENSE_PROP_NUMBER_OF_PROFILES  = "ct.profiles";
    public static final String LICENSE_PROP_CONNECT_FORMS       = "ct.forms";
    public static final String LICENSE_PROP_CONNECT_SMS         = "ct.sms";

    public final static String LICENSE_PROP_VENDOR          = "vendor";
    public final static String LICENSE_PROP_EXPIRE          = "expire";
    public final static String LICENSE_PROP_PRODUCT         = "product";
    public final static String LICENSE_PROP_VERSION         = "productversion";
    public final static String LICENSE_PROP_CUSTOMER        = "customer";

    public final static String LICENSE_PROP_CHAN_SECMSG     = "ct.ms.channel.secmsg"; // Secure message channel
    public final static String LICENSE_PROP_CHAN_FAX        = "ct.ms.channel.fax";    // Connect Fax

    private Properties licenseProperties;


    public SignedCertificate(Properties licenseProps)
    {
        licenseProperties = licenseProps;
    }

    public String getProperty(String propname)
    {
        String decryptedProp;

        decryptedProp = licenseProperties.getProperty(propname);

        return decryptedProp;
    }

    /**
     * Example: "3" gives true; "0", "-1", "abc" or a missing key give false.
     */
    public boolean getNumBoolProp(String propname)
    {
        String decryptedProp;
        int ct_prop;

        decryptedProp = licenseProperties.getProperty(propname);

        if ( decryptedProp == null )
            return false;

        // no property, zero or unparsable value implies NO
        // positive value implies YES
        try
        {
            ct_prop = Integer.parseInt( decryptedProp.trim() );
        }
        catch ( Exception x )
        {
            Errors.println("Number Parse Exception");
            Errors.println(Util.getStackTrace(x));
            ct_prop = 0;
        }
        return (ct_prop > 0);
    }

    /**
     * A missing key or a value that won't parse returns defaultVal; the parse error is logged.
     */
    public int getNumProp(String propname, int defaultVal)
    {
        String decryptedProp;
        int ct_prop;

        decryptedProp = licenseProperties.getProperty(propname);

        if ( decryptedProp == null )
            return defaultVal;

        try
        {
            // trim() lets padded values like " 2 " parse.
            ct_prop = Integer.parseInt( decryptedProp.trim() );
        }
        catch ( Exception x )
        {
            Errors.println("Number Parse Exception");
            Errors.println(Util.getStackTrace(x));
            ct_prop = defaultVal;
        }
        return ct_prop;
    }

    /**
     * @return A string identifying the customer
     */
    public String getCustomerName() {
        return licenseProperties.getProperty(LICENSE_PROP_CUSTOMER);
    }


    /**
     * @return A string indicating the vendor
     */
    public String getVendorName() {
        return licenseProperties.getProperty(LICENSE_PROP_VENDOR);
    }


    /**
     * @return A string indicating the product name
     */
    public String getProductName() {
        return licenseProperties.getProperty(LICENSE_PROP_PRODUCT);
    }


    /**
     * @return A string indicating the product version
     */
    public String getProductVersion() {
        return licenseProperties.getProperty(LICENSE_PROP_VERSION);
    }


    /**
     * @return True if the licensed product is Connect (standard).
     */
    public boolean hasConnectStandard() {
        String prop = licenseProperties.getProperty(LICENSE_PROP_PRODUCT);
        // Only an exact case-insensitive "Connect" counts; a null product gives false.
        if("Connect".equalsIgnoreCase(prop)) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * @return True if at least one ET cluster is licensed.
     */
    public boolean hasConnectEventDriven() {
       // A missing ET count defaults to 1, so this is true unless the license sets the count to 0
       // or less.
       return (getNumberOfETClusterCertificates() > 0);
    }


    public boolean hasConnectForms()
    {
        return getNumBoolProp( LICENSE_PROP_CONNECT_FORMS );
    }

    public boolean hasConnectSMS()
    {
        return getNumBoolProp( LICENSE_PROP_CONNECT_SMS );
    }

    public boolean hasConnectSecureMessageChannel()
    {
        return getNumBoolProp( LICENSE_PROP_CHAN_SECMSG );
    }


    public boolean hasConnectFaxChannel()
    {
        return getNumBoolProp( LICENSE_PROP_CHAN_FAX );
    }

    public Date getExpirationDate()
    {
        // The format needs US month abbreviations, e.g. "05-Jan-2030", whatever the default locale
        // is.
        DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US );

        // no date specified? Return null for no-expiration.
        String expireProp = licenseProperties.getProperty("expire");
        if (expireProp == null)
            return null;

        // Try to parse valid date property string
        try
        {
            return df.parse( expireProp.trim() );
        }
        catch (ParseException e)
        {
            Errors.println("Date Parse Exception");
            Errors.println(Util.getStackTrace(e));
            // An unparsable date is thrown, not treated as no expiry; isExpired turns this into
            // expired.
            throw new RuntimeException("cannot parse license expiration date", e);
        }
    }


    public boolean isExpired()
    {
        Date expirationDate = null;

        try
        {
            expirationDate = getExpirationDate();
        }
        catch ( Throwable th )
        {
            Errors.println("License Expiration Date Exception: " + th.getMessage() );
            return true;
        }

        // Fall through - no expiration date - use default value of "no expiration"
        if ( expirationDate == null )
            return false;

        // The date parses to midnight at the start of that day, so the license is expired from the
        // start of the named day onward.
        return (expirationDate.before( new Date() ));
    }



	public boolean hasConnectLicense()
	{
		return hasConnectStandard() || hasConnectEventDriven() ;
	}



	/**
	 * Determine number of certified BULK CM clusters.
	 *
	 * @return Number of certified bulk CMs, defaults to 1 if the
	 *         property is missing or not a number.
	 */
	public int getNumberOfBulkClusterCertificates()
	{
		return getNumProp( LICENSE_PROP_NUMBER_OF_BULK_CM, 1 );
	}

	/**
	 * Determine number of certified ET clusters.
	 *
	 * @return Number of certified ET CMs, defaults to 1 if the
	 *         property is missing or not a number.
	 */
	public int getNumberOfETClusterCertificates()
	{
		return getNumProp( LICENSE_PROP_NUMBER_OF_ET_CM, 1 );
	}

    /**
     * @return Number of licensed profiles, or -1 if unlimited, missing
     *         or not a number.
     */
    public int getNumberOfProfiles() {

        String decryptedProp;
        int ct_prop;

        decryptedProp = licenseProperties.getProperty( LICENSE_PROP_NUMBER_OF_PROFILES);

        // The "unlimited" check runs before trim(), so " unlimited " falls through to the parse
        // and still returns -1 through the error path.
        if ( decryptedProp == null || "unlimited".equalsIgnoreCase(decryptedProp) )
            return -1;

        try
        {
            ct_prop = Integer.parseInt( decryptedProp.trim() );
        }
        catch ( Exception x )
        {
            Errors.println("Number Parse Exception");
            Errors.println(Util.getStackTrace(x));
            ct_prop = -1;
        }
        return ct_prop;
    }

}
