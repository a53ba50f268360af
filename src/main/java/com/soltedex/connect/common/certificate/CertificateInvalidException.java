/*
 * Certificate failure with code 3220 and a fixed message; CurrentCertificate throws it whenever
 * signed license verification fails.
 */
package com.soltedex.connect.common.certificate;

public class CertificateInvalidException extends CertificateException
{
	public static int ErrorCode	 = 3220;
	public static String ErrorString = "Certificate is invalid";
	
	public CertificateInvalidException()
	{
		super(ErrorCode, ErrorString);		
	}
}
