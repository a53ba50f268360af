/*
 * Certificate failure with fixed code 3240 whose message is the departments string the caller
 * passes.
 */
package com.soltedex.connect.common.certificate;

public class CertificateDeptLimitException extends CertificateException
{
	public static final int ERROR_CODE = 3240;
	
	public CertificateDeptLimitException(String departments)
	{
		super(ERROR_CODE, departments);		
	}
}
