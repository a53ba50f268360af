/*
 * Defines MS.MessageHeaderCharset, the header charset used when a message carries none. It is an
 * internationalization setting with the default "ISO-8859-1", and getInstance returns the instance
 * registered in Config under that name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.CharsetSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class MessageHeaderCharset extends CharsetSysParam {

    private static String name = "MS.MessageHeaderCharset";

    private static String help =
	    "Default header charset for messages that do not " +
            "contain a header charset.";

    /**
     * Same default as the body charset, so headers and body match unless one is changed.
     */
    private static String defaultValue = "ISO-8859-1";

    /**
     * Constructor for MessageHeaderCharset.
     */
    public MessageHeaderCharset() {
        super(name, help, defaultValue, true);
	setCategoryCode(CATEGORY_I18N);
	setUsageFrequencyCode(SOMETIMES_MODIFIED);
	setLabel("Default message header charset");
    }

    /**
     * @see com.soltedex.connect.common.sysparam.SysParam#getName()
     */
    public static String getName() { return name; }

    public static MessageHeaderCharset getInstance() {

	return (MessageHeaderCharset) Config.getParam(getName());
    }

}
