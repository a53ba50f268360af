/*
 * Declares the domain setting MR.MailReceiverDomainName with a placeholder default host, filed as
 * mail receiving and sometimes modified. getInstance returns the object that Config holds under
 * that name.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.DomainSysParam;

public final class MailReceiverDomainName extends DomainSysParam
{
	private static String name = "MR.MailReceiverDomainName";
	private static String help = "host name used in From address for all outbound emails.";
	private static String defaultValue = "mailreceiver.example";

	public static String getName() 
	{
		 return name;
	}

	public static MailReceiverDomainName getInstance()
	{
		return (MailReceiverDomainName)Config.getParam(getName());
	}
    
    public MailReceiverDomainName()
	{
		 super(name, help, defaultValue, true);
		 setCategoryCode( CATEGORY_MAIL_RECEIVING );
		 setUsageFrequencyCode( SOMETIMES_MODIFIED );
         setLabel("Mail Receiver Domain Name");
         // This is the only constructor among these receiver settings that calls addToPostInstall.
         // The call comes after the category, frequency and label are set.
         addToPostInstall();
	}
}
