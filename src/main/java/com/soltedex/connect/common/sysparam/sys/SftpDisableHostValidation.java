/*
 * Declares the boolean parameter "XFR.SftpDisableHostValidation". It is false by default, so by
 * its help text host key validation stays on unless the value is set to true. No category or usage
 * frequency is set, and getInstance looks up the registered object in Config by the getName key.
 */
package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public class SftpDisableHostValidation extends BooleanSysParam {

    private static String name = "XFR.SftpDisableHostValidation"; // Class Key
    private static String help = "Flag that controls SFTP Host Key Validation.  True means disable host key validation.  This is not recommended except for testing.";
    private static boolean defaultValue = false;

    public SftpDisableHostValidation() {
		super(name, help, defaultValue, true);
		
    }


    public static String getName()
    {
        return name;
    }


    public static SftpDisableHostValidation getInstance() 
   	{
    	// The cast throws ClassCastException if Config holds another class under this key.
    	return (SftpDisableHostValidation) Config.getParam(getName());
   	}
    
} // End of SftpDisableHostValidation
