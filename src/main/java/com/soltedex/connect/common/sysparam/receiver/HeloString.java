/*
 * Declares the string setting MR.HeloString, which its help text describes as the SMTP greeting
 * string of the mail receiver, with a fixed phrase as the default. The constructor files it as
 * mail receiving and rarely modified. getInstance returns the registered object from Config.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public final class HeloString extends StringSysParam
{
	private static String name = "MR.HeloString";
    private static String help = "SMTP helo string used by Mail Receiver."; 
	private static String defaultValue = "Kana Connect Mail Receiver ready at";

    public static String getName() 
    {
         return name;
    }

    public static HeloString getInstance() 
    {
         return (HeloString)Config.getParam(getName());
    }

    public HeloString()
    {
         super(name, help, defaultValue, true);
         setCategoryCode( CATEGORY_MAIL_RECEIVING );
         setUsageFrequencyCode( RARELY_MODIFIED );
         setLabel("\"Hello\" string for mail receiver.");
    }
}
