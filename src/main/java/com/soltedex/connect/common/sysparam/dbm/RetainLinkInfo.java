/*
 * Defines the database-category integer parameter for how many days links stay active, where 0
 * means they stay active indefinitely. The usual min-to-max check is replaced by validateInt,
 * which lets 0 through even though 0 is below the minimum of 90. Every other value must still fall
 * within the bounds.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class RetainLinkInfo extends PositiveIntegerSysParam {

    private static String name = "DBM.RetainLinkInfo";
    private static String help =
        "Number of days to keep links active " +
        "(deployed in the aliaser.cache and visible from the nodes outside the firewall). " +
        "Specify '0' to keep the links active indefinitely.";
    /**
     * The default of 0 lies outside the 90 to 99999 range. The validateInt method below treats 0
     * as its own allowed value, separate from the range.
     */
    private static int defaultValue = 0;
    private static int min = 90;
    private static int max = 99999;

    public RetainLinkInfo() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(NEVER_MODIFIED);
        setLabel("Number of days to keep links active");
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static RetainLinkInfo getInstance() {
        return (RetainLinkInfo)Config.getParam(getName());
    }

    /**
     *    Accepts 0 (keep links indefinitely) or a value within [min, max].
     */
    @Override
    public void validateInt(int intInput) throws SysParamException {
        // A value of zero short-circuits the rest of the test, so any non-zero value must lie
        // between min and max. For example, 45 throws because 45 is less than 90, while 0, 90 and
        // 400 all pass.
        if (intInput != 0
            && (intInput < 0 || intInput < min || intInput > max)) {
            // The message names the rejected value, the parameter label and both bounds, so the
            // caller can show it as is.
            throw new SysParamException("" +
                                        intInput + " is invalid input for " +
                                        getLabel() + ".  Valid value is " +
                                        "either 0 or any value between "
                                        + min + " and " + max);
        }
    }
    
}
