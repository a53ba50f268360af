/*
 * Defines MS.MaxSMSLength, the character limit for short-text content, with default 160 and range
 * 0 to 9999. getInstance fetches the registered instance from Config by name and casts it, and the
 * two accessors expose the same bounds that the constructor hands to the superclass.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * this parameter specifies maximum length for short-text content. i.e. text content to be
 * sent to cell phones
 */
public final class MaxSMSLength extends PositiveIntegerSysParam {

    private static String name = "MS.MaxSMSLength";
    private static String help = "Maximum length in characters for short text content. " +
					"Specify 0 if you don\u2019t want to validate the length of short " + 
					" text content in the UI.";
    private static int defaultValue = 160;
    /**
     * Zero is allowed because, per the help text, 0 turns off the UI length check for short text.
     */
    private static int min = 0;
    private static int max = 9999;

    public MaxSMSLength() {
        super(name, help, defaultValue, min, max, true);
	setCategoryCode(CATEGORY_CONTENT);
	setUsageFrequencyCode(RARELY_MODIFIED);
	setLabel("Maximum length for short-text content");
    }

    /**
     * @see com.soltedex.connect.common.sysparam.SysParam#getName()
     */
    public static String getName() { return name; }

    /**
     * @return MaxSMSLength parameter
     */
    public static MaxSMSLength getInstance() {
	return (MaxSMSLength) Config.getParam(getName());
    }

    /**
     * Returns the static 9999, and getMinimumValue below returns the static 0, so these always
     * match the range given to the superclass.
     */
    public int getMaximumValue(){
	return max;
    }

    public int getMinimumValue(){
	return min;
    }

  
}
