package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/**
 * String parameter for the unit of retention. isValid accepts only "days", in any case.
 */
public final class RetainUnits extends StringSysParam {

    private static String name = "DBM.RetainUnits";
    private static String help = "";
    private static String defaultValue = "days";

    public RetainUnits() {
        super(name, help, defaultValue, true);
    }
    
    /**
     *    Valid only if the stored value equals the default value,
     *    ignoring case.
     */
    public boolean isValid() {
	// The value is read without the cache, so a change in the store is seen at once. "Days" and
	// "DAYS" both count as valid.
	return getValueNoCache().equalsIgnoreCase(defaultValue);
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */
    public static RetainUnits getInstance() {
        // The cast relies on Config returning a RetainUnits for this name.
        return (RetainUnits)Config.getParam(getName());
    }

}
