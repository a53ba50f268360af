/*
 * Defines MS.SMSContentType, which picks the content sent to short-text recipients when no
 * short-text content exists. Per the help text, 1 is text and 2 is HTML. getInstance returns the
 * instance registered in Config under that name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * this parameter specifies content type to be sent to wireless recepients
 * i.e. can be treated like short-text content
 */
public final class SMSContentType extends PositiveIntegerSysParam {

    private static String name = "MS.SMSContentType";
    private static String help = "Specify the content type to send to short-text " +
				"recepients in the absence of short text content. Specify " +
				"1 for Text content and 2 for HTML content. Default content type " +
                "is 1. ";
    /**
     * Default 1 selects text content; the range 1 to 2 limits the value to the two codes the help
     * describes.
     */
    private static int defaultValue = 1;
    private static int min = 1;
    private static int max = 2;

    public SMSContentType() {
        super(name, help, defaultValue, min, max, true);
	setCategoryCode(CATEGORY_CONTENT);
	setUsageFrequencyCode(NEVER_MODIFIED);
	setLabel("Specify content type to wireless recepients in absence of short-text content");   
    }

    /**
     * @see com.soltedex.connect.common.sysparam.SysParam#getName()
     */
    public static String getName() { return name; }

    /**
     * @return SMSContentType parameter
     */
    public static SMSContentType getInstance() {
	return (SMSContentType) Config.getParam(getName());
    }

  
}
