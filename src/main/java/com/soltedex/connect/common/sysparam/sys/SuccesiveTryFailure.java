/*
 * Declares the integer parameter "SYS.SuccesiveTryFailure", a count of tries with default 4 and
 * bounds 3 to 10. It is in the notification category, rarely modified and has a display label.
 * getInstance returns the Config entry registered under getName's key.
 */
package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public class SuccesiveTryFailure extends
		PositiveIntegerSysParam {

	private static String name = "SYS.SuccesiveTryFailure"; // Class Key
	private static String help = "specify how many tries the sysmonitor will do before sending :( face in notification email";
	private static int defaultValue = 4;
	private static int min = 3;
	/**
	 * Per the help text, between 3 and 10 tries are made before the failure notification, and 4 by
	 * default.
	 */
	private static int max = 10;

	public SuccesiveTryFailure() {
		super(name, help, defaultValue, min, max , true);
		setCategoryCode (CATEGORY_NOTIFICATION);
		setUsageFrequencyCode(RARELY_MODIFIED);
		setLabel("Maximum number of hangs detected before failure notification");
	}


    public static String getName()
    {
        return name;
    }


    public static SuccesiveTryFailure getInstance() 
   	{
    	// The cast throws ClassCastException if another class is registered under this key.
    	return (SuccesiveTryFailure) Config.getParam(getName());
   	}
    
} // End of SuccesiveTryFailure
