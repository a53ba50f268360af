/*
 * Defines the boolean parameter MS.SendDetectorstoAOL, which decides whether read detectors are
 * added to HTML messages sent to the mail provider the class name refers to. It defaults to false,
 * is filed under the database category and is fetched from Config through getInstance.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Indicates whether to append read detectors to HTML messages sent to AOL
 * customers.
 */
public final class SendDetectorstoAOL extends BooleanSysParam {

    private static String name = "MS.SendDetectorstoAOL";

    private static String help = "Indicates whether to send the read detector " +
	    "when sending HTML messages to AOL customers.";

    /**
     * False means no read detectors are added to those messages unless the setting is turned on.
     */
    private static boolean defaultValue = false;

    /**
     * Constructor for SendDetectorstoAOL.
     */
    public SendDetectorstoAOL() {
        super(name, help, defaultValue, true);
	setCategoryCode(CATEGORY_DATABASE);
	setUsageFrequencyCode(RARELY_MODIFIED);
		setLabel("Add read detectors to HTML messages sent to AOL customers?");	
    }

    /**
     * @see com.soltedex.connect.common.sysparam.SysParam#getName()
     */
    public static String getName() { return name; }

    public static SendDetectorstoAOL getInstance() {

	return (SendDetectorstoAOL) Config.getParam(getName());
    }

}
