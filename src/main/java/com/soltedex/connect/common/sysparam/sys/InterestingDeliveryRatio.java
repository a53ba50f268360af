/*
 * Declares an integer system parameter keyed "HS.InterestingDeliveryRatio", with default 5 and
 * bounds 0 to 100, in the notification category. Callers get the shared registered object through
 * getInstance, which looks it up in Config by the same key that getName returns.
 */
package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public class InterestingDeliveryRatio extends PositiveIntegerSysParam {

    private static String name = "HS.InterestingDeliveryRatio"; // Class Key
    /**
     * By this text the stored number is a percentage, so the default 5 means 5 delivered for every
     * 100 targeted.
     */
    private static String help = "Please specify a number between 1-100.  The number "
        + " devided by 100 will be ratio of  delivered mails vs. targeted mails for insteresting instances";	
	private static int defaultValue = 5;
	private static int min = 0;
	private static int max = 100;

	public InterestingDeliveryRatio() {
		super(name, help, defaultValue, min, max , true);
		setCategoryCode (CATEGORY_NOTIFICATION);
		setUsageFrequencyCode(NEVER_MODIFIED);
	}


    public static String getName()
    {
        return name;
    }


    public static InterestingDeliveryRatio getInstance() 
   	{
    	// The cast throws ClassCastException if Config holds an object of another class under this
    	// key.
    	return (InterestingDeliveryRatio) Config.getParam(getName());
   	}
    
} // End of InterestingDeliveryRatio
