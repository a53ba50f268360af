/*
 * Declares MR.ShowHostnameInSmtpResponse, a boolean setting with a default of false, filed as mail
 * receiving and sometimes modified. Unlike the other classes here, it is not final, so it can be
 * subclassed. getInstance casts the Config entry, and an instance of a subclass would also pass
 * that cast.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public class ShowHostnameInSmtpResponse extends BooleanSysParam
{
	private static String name = "MR.ShowHostnameInSmtpResponse";
	private static String help =
		"Indicates whether SMTP response should have the host name or not (values=true,false) Default should be true";
    private static boolean defaultValue = false; 

	public static String getName()
	{
		return name;
	}
	public static ShowHostnameInSmtpResponse getInstance()
	{
		return (ShowHostnameInSmtpResponse)Config.getParam(getName());
	}

	public ShowHostnameInSmtpResponse()
	{
		super(name, help, defaultValue, true);
		setCategoryCode( CATEGORY_MAIL_RECEIVING );
		setUsageFrequencyCode( SOMETIMES_MODIFIED );
        setLabel("Show host name in SMTP response?");
	}
}
