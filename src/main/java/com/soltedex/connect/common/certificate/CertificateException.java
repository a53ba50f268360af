/*
 * Abstract base for certificate failures; each subclass passes its own code and message up to
 * KanaException.
 */
package com.soltedex.connect.common.certificate;

public abstract class CertificateException extends KanaException
{
	public static int	ErrorCode	= 3200;
	public static String	ErrorString	= "Certificate Exception";
	
	public CertificateException(int errCode, String errString)
	{
		super(errCode, errString);
	}
}
