/*
 * Declares MR.SmtpPort, a port setting with a default of 25. Unlike most receiver settings here,
 * it is filed under the network category rather than mail receiving. getInstance casts the Config
 * entry registered under that name.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PortSysParam;

public final class MRSmtpPort extends PortSysParam
{
	private static String name = "MR.SmtpPort";
	private static String help = "SMTP Port for Mail Receiver";
    private static int    defaultValue = 25;

    public static String getName()
    {
         return name;
    }

    public static MRSmtpPort getInstance()
    {
         return (MRSmtpPort)Config.getParam(getName());
    }
    
    public MRSmtpPort()
    {
         super(name, help, defaultValue, true);
         setCategoryCode( CATEGORY_NETWORK );
         setUsageFrequencyCode( RARELY_MODIFIED );
         setLabel("Mail Receiver Smpt Port");
    }
}
