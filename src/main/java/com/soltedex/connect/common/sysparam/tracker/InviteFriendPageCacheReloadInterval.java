package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MinuteSysParam;

/**
 * Tracker uses this parameter to find the time interval at the end of which it
 * needs to reload the 'Invite a Friend' and 'Unsubscribe Me' HTML pages.
 */
public final class InviteFriendPageCacheReloadInterval extends MinuteSysParam {
    private static String name = "TR.InviteFriendPageCacheReloadInterval";
    private static String help = "Time period (in minutes) to refresh the 'Invite a Friend' and 'Unsubscribe Me' pages in Tracker. " +
                                 "Enter 9999 if you want to cache the pages indefinitely.";
    private static int defaultValue = 24*60;
    private static int min = 0;
    private static int max = 5000;
    /**
     * Sentinel value meaning the pages stay cached indefinitely; it lies outside the normal 0 to
     * 5000 range.
     */
    public static int NEVER_RELOAD = 9999;

    public InviteFriendPageCacheReloadInterval() {
        // The min and max passed here are 0 and 5000; validateInt below also admits 9999.
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
    }

    public static String getName() {
        return name;
    }

    public static InviteFriendPageCacheReloadInterval getInstance() {
        return (InviteFriendPageCacheReloadInterval) Config.getParam(getName());
    }

    /**
     * 9999 is a valid value for this param apart from everyting between 0 and 5000 inclusive
     */
    @Override
    public void validateInt(int intInput) throws SysParamException {
        // Because && binds tighter than ||, this reads as (inRange) || (value == 9999). For
        // example, 5000 and 9999 pass, while 5001 and -1 throw.
        if (intInput >= 0 && 
	    (intInput >= min && intInput <= max) || 
	    (intInput == 9999)) {
            return;
        }
        // The message lists both accepted forms: the sentinel 9999 or any value in the 0 to 5000
        // range.
        throw new SysParamException("" + intInput + " is invalid input for " + getLabel() + ".  Valid values are either 9999 or any number between " + min + " and " + max);
    }

}
