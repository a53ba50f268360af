/*
 * Defines MS.MaxSMSUnicodeLength, the character limit for short text sent as UCS-2, which per its
 * help applies to messages sent over SMPP. It follows the same pattern as MaxSMSLength: it
 * registers the name, help, default and bounds, getInstance looks the instance up in Config by
 * name, and the accessors return the class's own bounds.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * this parameter specifies maximum length for short-text content. i.e. text
 * content to be sent to cell phones using UNICODE(UCS-2)
 */
public final class MaxSMSUnicodeLength extends PositiveIntegerSysParam {

    private static String name = "MS.MaxSMSUnicodeLength";

    private static String help =
	    "Maximum length in characters for short text content when using UNICODE (UCS2). " +
            "Specify 0 if you don\u2019t want to validate the length of short  " +
            "text content in the UI. This is applicable to sms sent via SMPP";

    /**
     * Default and maximum are both 70, so the value can only be lowered, or set to 0 to skip UI
     * validation.
     */
    private static int defaultValue = 70;
    private static int min = 0;
    private static int max = 70;

    public MaxSMSUnicodeLength() {
        super(name, help, defaultValue, min, max, true);
	setCategoryCode(CATEGORY_CONTENT);
	setUsageFrequencyCode(RARELY_MODIFIED);
	setLabel("Maximum length for short-text content when using UNICODE (UCS2)");
    }

    /**
     * @see com.soltedex.connect.common.sysparam.SysParam#getName()
     */
    public static String getName() { return name; }

    /**
     * @return MaxSMSUnicodeLength parameter
     */
    public static MaxSMSUnicodeLength getInstance() {
	return (MaxSMSUnicodeLength) Config.getParam(getName());
    }

    /**
     * Returns the static bound 70, and getMinimumValue returns 0, the same numbers passed to the
     * superclass constructor.
     */
    public int getMaximumValue(){
	return max;
    }

    public int getMinimumValue(){
	return min;
    }

}
