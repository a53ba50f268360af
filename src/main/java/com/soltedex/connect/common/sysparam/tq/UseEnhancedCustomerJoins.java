/*
 * Declares the boolean parameter "TQ.UseEnhancedCustomerJoins", false by default, in the database
 * category and flagged never modified. getInstance returns the Config entry under the getName key,
 * cast to this final class.
 */
package com.soltedex.connect.common.sysparam.tq;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class UseEnhancedCustomerJoins extends BooleanSysParam {

    private static String name = "TQ.UseEnhancedCustomerJoins";
    private static String help = "Use optimized joins for filters?";
    private static boolean defaultValue = false;

    public UseEnhancedCustomerJoins() {
        super(name, help, defaultValue, true);
        setCategoryCode( CATEGORY_DATABASE );
        setUsageFrequencyCode(NEVER_MODIFIED);
    }


    public static String getName()
    {
        return name;
    }


    public static UseEnhancedCustomerJoins getInstance() 
   	{
    	// If another class is registered under this key, the cast throws ClassCastException.
    	return (UseEnhancedCustomerJoins) Config.getParam(getName());
   	}
    
    
}
