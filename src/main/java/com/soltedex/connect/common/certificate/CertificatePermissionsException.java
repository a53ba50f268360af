/*
 * Certificate failure with code 3230, built either from caller-supplied module text or from the
 * default message.
 */
package com.soltedex.connect.common.certificate;

public class CertificatePermissionsException extends CertificateException
{
	public static int ErrorCode = 3230;
    public static String ErrorString = "Certificate is not valid for this module";
    
    /**
     * The module string becomes the whole message and replaces ErrorString; the code stays 3230.
     */
    public CertificatePermissionsException(String module)
    {	
		super(ErrorCode, module );		
	}
	
	public CertificatePermissionsException()
    {	
		super(ErrorCode, ErrorString );		
	}	
}
