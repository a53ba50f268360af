/*
 * Defines MS.MessageBodyCharset, the body charset used for messages that carry none of their own.
 * It is an internationalization setting with the default "ISO-8859-1", and getInstance retrieves
 * the registered instance from Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.CharsetSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class MessageBodyCharset extends CharsetSysParam {

    private static String name = "MS.MessageBodyCharset";

    private static String help =
	    "Default body charset for messages that do not contain a body charset.";

    /**
     * ISO-8859-1 is the standard Latin-1 single-byte charset name.
     */
    private static String defaultValue = "ISO-8859-1";

    /**
     * Constructor for MessageBodyCharset.
     */
    public MessageBodyCharset() {
        super(name, help, defaultValue, true);
	setCategoryCode(CATEGORY_I18N);
	setUsageFrequencyCode(SOMETIMES_MODIFIED);
	setLabel("Default message body charset");
    }

    /**
     * @see com.soltedex.connect.common.sysparam.SysParam#getName()
     */
    public static String getName() { return name; }

    public static MessageBodyCharset getInstance() {

	return (MessageBodyCharset) Config.getParam(getName());
    }

}
