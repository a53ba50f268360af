/*
 * Declares the minute-valued parameter "SYS.MaxTimePendingMinutes", with default 15 and bounds 1
 * to 100. It sits in the notification category, is marked rarely modified and has a display label.
 * getInstance returns the object registered in Config under the key from getName.
 */
package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MinuteSysParam;

public class MaxTimePendingMinutes extends MinuteSysParam {

    private static String name = "SYS.MaxTimePendingMinutes"; // Class Key
    private static String help = "the maximum time (in minutes) that an interaction should remain pending";
    private static int defaultValue = 15;
    private static int min = 1;
    private static int max = 100;

	public MaxTimePendingMinutes() {
		super(name, help, defaultValue, min, max, false);
		setCategoryCode (CATEGORY_NOTIFICATION);
		setUsageFrequencyCode(RARELY_MODIFIED);
		setLabel("Maximum pending minutes before hang detected");
	}


    public static String getName()
    {
        return name;
    }


    public static MaxTimePendingMinutes getInstance() 
   	{
    	// The lookup uses the same string as the name field, so changing that key changes which
    	// registered parameter comes back.
    	return (MaxTimePendingMinutes) Config.getParam(getName());
   	}
    
} // End of MaxTimePendingMinutes
