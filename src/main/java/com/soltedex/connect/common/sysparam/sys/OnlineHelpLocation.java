/*
 * Declares the string parameter "HLP.OnlineHelpLocation", whose default is a relative path. Unlike
 * most of its siblings, it sets no category, usage frequency or label. getInstance looks the
 * object up in Config by getName's key.
 */
package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public class OnlineHelpLocation extends StringSysParam
{

    private static String name = "HLP.OnlineHelpLocation";
    private static String help = "location of the User, Maintanence and Installation Guides.  This can be a pointer to an external WEB server or a local directory on your WEB server.";
    /**
     * The default is relative, starting one directory up, and ends with a slash.
     */
    private static String defaultValue = "../pubs/connect/OnlineHelp/";

	public OnlineHelpLocation() {
		super(name, help, defaultValue, true);
	}


    public static String getName()
    {
        return name;
    }


    public static OnlineHelpLocation getInstance() 
   	{
    	return (OnlineHelpLocation) Config.getParam(getName());
   	}
    
} // End of OnlineHelpLocation
