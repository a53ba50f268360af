/*
 * Declares the boolean parameter "SYS.RunSystemMonitor", on by default, in the notification
 * category and flagged never modified. getInstance reads the registered object from Config by the
 * getName key.
 */
package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Indicates if the system monitor should run
 * 
 */
public class RunSystemMonitor extends BooleanSysParam {

    private static String name = "SYS.RunSystemMonitor"; // Class Key
    private static String help = "Turns this feature on (true) or off (false).";
    /**
     * Most of the boolean parameters alongside this one default to false; this one starts true.
     */
    private static boolean defaultValue = true;

    public RunSystemMonitor() {
		super(name, help, defaultValue, true);
		setCategoryCode (CATEGORY_NOTIFICATION);
		setUsageFrequencyCode(NEVER_MODIFIED);
		
    }


    public static String getName()
    {
        return name;
    }


    public static RunSystemMonitor getInstance() 
   	{
    	// A different class registered under this key makes the cast throw ClassCastException.
    	return (RunSystemMonitor) Config.getParam(getName());
   	}
    
} // End of RunSystemMonitor
