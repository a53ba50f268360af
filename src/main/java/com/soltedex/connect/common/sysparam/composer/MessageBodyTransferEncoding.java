/*
 * Defines MS.MessageBodyTransferEncoding, an integer code that picks the transfer encoding for
 * message bodies. Per the help text, 1 is QP, 2 is base64, 3 is QP if needed and 4 is base64 if
 * needed. getInstance retrieves the registered instance from Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class MessageBodyTransferEncoding extends PositiveIntegerSysParam {

    private static String name = "MS.MessageBodyTransferEncoding";

    private static String help =
	    "Transfer-encoding for message bodies. " +
            " This parameter is temporarily an integer. QP=1," +
            " base64=2; QP if needed=3, Base64 if needed=4";

    /**
     * Default 3 means QP only when needed; the range 1 to 4 covers exactly the four codes in the
     * help text.
     */
    private static int defaultValue = 3;
    private static int min = 1;
    private static int max = 4;

    /**
     * Constructor for MessageBodyTransferEncoding.
     */
    public MessageBodyTransferEncoding() {
        super(name, help, defaultValue, min, max, true);
	setCategoryCode(CATEGORY_I18N);
	setUsageFrequencyCode(SOMETIMES_MODIFIED);
	setLabel("Message body transfer encoding");
    }

    /**
     * @see com.soltedex.connect.common.sysparam.SysParam#getName()
     */
    public static String getName() { return name; }

    public static MessageBodyTransferEncoding getInstance() {

	return (MessageBodyTransferEncoding) Config.getParam(getName());
    }

}
