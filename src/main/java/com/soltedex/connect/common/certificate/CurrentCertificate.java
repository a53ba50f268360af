/*
 * Builds the certificate object used for license checks, by one of two routes. One makes an
 * XCertificate from the kana.certificate entry of database.properties. The other makes a
 * SignedCertificate from the properties returned by license verification. Any failure on the
 * signed route is logged and surfaced as CertificateInvalidException.
 */
package com.soltedex.connect.common.certificate;

import com.solritra.common.lib.CertReader;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.CRMProperties;

/**
 * Central location to return the CURRENT module certificate to see if we
 * have a valid license to run.
 */
public class CurrentCertificate
{
    /**
     * createCurrentCertificate
     *
     * @exception  com.soltedex.connect.common.certificate.CertificateException
     * @return com.soltedex.connect.common.certificate.XCertificate
     */
    public static XCertificate createCurrentCertificate()
            throws CertificateException
    {
        CRMProperties dbProp  = new CRMProperties( "database.properties" );
        String certStr = dbProp.getProperty("kana.certificate");

        // A missing entry becomes an empty string, so XCertificate never receives null.
        if ( certStr == null )
        {
            certStr = "";
        }

        return new XCertificate(certStr);
    }


    public static XCertificate createCurrentSignedCertificate()
            throws CertificateException {
        
    	// Any Exception from verification or construction, checked or runtime, lands in the catch
    	// below.
    	try {
    		return new SignedCertificate(CertReader.verifyLicense());
    	}
    	catch (Exception ex) {
    		Errors.println("Unable to decrypt license properties file. Exception = "
    				+ Util.getStackTrace(ex));
            // The caught exception is not attached as a cause, so its stack trace survives only in
            // the log line above.
            throw new CertificateInvalidException();
    	}
    }
}
