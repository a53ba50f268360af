/*
 * Defines a database-category boolean parameter, false by default, that controls whether delivery
 * failures computed from the Instance_Log table are added to the sent and bounced message totals.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public class UseValuesFromInstanceLog extends BooleanSysParam {
    private static String name = "DBM.UseValuesFromInstanceLog";
    private static String help =
      "Specifies whether the delivery failures should be calculated from the Instance_Log table " +
      "and added to 'Total Messages Sent' and 'Total Messages Bounced' (not recommended).";
    private static boolean defaultValue = false;

    public UseValuesFromInstanceLog() {
        // The final constructor argument is false here, whereas every other parameter in these
        // files passes true.
        super(name, help, defaultValue, false);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static UseValuesFromInstanceLog getInstance() {
        return (UseValuesFromInstanceLog)Config.getParam(getName());
    }

}
