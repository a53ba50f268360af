/*
 * Defines the boolean parameter MS.SendHTMLtoAOL, which by its help text decides whether one
 * provider's domain gets priority when the current email client id is computed. It defaults to
 * false and is fetched from Config through getInstance.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Indicates whether to prioritize AOL domain when computing the current email
 * client id.
 */
public final class SendHTMLtoAOL extends BooleanSysParam {

    private static String name = "MS.SendHTMLtoAOL";
    private static String help =
	    "Indicates whether to prioritize AOL domain when " +
            "computing the current email client id.";
    private static boolean defaultValue = false;

    /**
     * Constructor for SendHTMLtoAOL.
     */
    public SendHTMLtoAOL() {
        // No label is set here, unlike most neighboring parameters.
        super(name, help, defaultValue, true);
	setCategoryCode(CATEGORY_DATABASE);
	setUsageFrequencyCode(RARELY_MODIFIED);
    }

    /**
     * @see com.soltedex.connect.common.sysparam.SysParam#getName()
     */
    public static String getName() { return name; }

    public static SendHTMLtoAOL getInstance() {

	return (SendHTMLtoAOL) Config.getParam(getName());
    }

}
