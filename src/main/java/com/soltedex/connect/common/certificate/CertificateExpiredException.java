/*
 * Certificate failure reporting expiry, with code 3210 and a fixed message about disabling mail
 * sending and receiving.
 */
package com.soltedex.connect.common.certificate;

public class CertificateExpiredException extends CertificateException
{
	public static int ErrorCode	 = 3210;
    public static String ErrorString = "Certificate has expired.  Mail Sender and Receiver will be disabled.";
    
    public CertificateExpiredException()
    {	
		super(ErrorCode, ErrorString);		
	}

}
