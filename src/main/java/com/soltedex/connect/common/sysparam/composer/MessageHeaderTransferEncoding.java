/*
 * Defines MS.MessageHeaderTransferEncoding, an integer code for the transfer encoding of message
 * headers. Per the help text, 1 is QP and 2 is base64. getInstance returns the instance registered
 * in Config under that name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class MessageHeaderTransferEncoding extends PositiveIntegerSysParam {

    private static String name = "MS.MessageHeaderTransferEncoding";

    private static String help =
	    "Transfer-encoding for message bodies." +
            "This parameter is temporarily an integer. QP=1, base64=2";

    /**
     * Default 1 selects QP; the range 1 to 2 allows only the two codes in the help text, unlike
     * the body setting's four.
     */
    private static int defaultValue = 1;
    private static int min = 1;
    private static int max = 2;

    /**
     * Constructor for MessageHeaderTransferEncoding.
     */
    public MessageHeaderTransferEncoding() {
        super(name, help, defaultValue, min, max, true);
	setCategoryCode(CATEGORY_I18N);
	setUsageFrequencyCode(SOMETIMES_MODIFIED);
	setLabel("Message header transfer encoding");
    }

    /**
     * @see com.soltedex.connect.common.sysparam.SysParam#getName()
     */
    public static String getName() { return name; }

    public static MessageHeaderTransferEncoding getInstance() {

	return (MessageHeaderTransferEncoding) Config.getParam(getName());
    }

}
