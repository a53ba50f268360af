/*
 * Declares the boolean parameter "DE.RemoteStatus", off by default, with no category or usage
 * frequency set here. getInstance returns the object Config holds under the key that getName
 * returns.
 */
package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Indicates if Remote Status is on or off
 * 
 */
public class RemoteStatus extends BooleanSysParam {

    private static String name = "DE.RemoteStatus"; // Class Key
    private static String help = "Turns this feature on (true) or off (false).";
    private static boolean defaultValue = false;

    public RemoteStatus() {
		super(name, help, defaultValue, false);
		
    }


    public static String getName()
    {
        return name;
    }


    public static RemoteStatus getInstance() 
   	{
    	// The cast throws ClassCastException if the registered object is of another class.
    	return (RemoteStatus) Config.getParam(getName());
   	}
    
} // End of RemoteStatus
