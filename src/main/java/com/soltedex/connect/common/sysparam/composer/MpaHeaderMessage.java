/*
 * Defines MS.MpaHeaderMessage, the text placed in the HTML part of a multipart message. Per the
 * help text, readers whose mail tool handles neither multipart nor HTML may see it. The
 * constructor registers the name, help and default notice, and getInstance returns the instance
 * registered in Config under that name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/**
 * Mpa header message is part of the body of a MPA message.
 */
public final class MpaHeaderMessage extends StringSysParam {

    private static String name = "MS.MpaHeaderMessage";

    private static String help =
	    "the value of this parameter will be part of MPA's " +
	    " html message. If user's email " +
            "tool  could not handle MPA correctly and also not display HTML, " +
            " it may appear to them";

    /**
     * Line breaks inside the notice are CRLF pairs (\r\n), the line ending used in mail message
     * text; the pieces are joined with no other separators, so the embedded spaces are kept as
     * written.
     */
    private static String defaultValue =
	    "Notice: " +
            " This is a multi-part message " +
            " in MIME format. \r\n" +
            "If you are reading this text,  " +
            "you may want to consider changing \r\n" +
            "to a mail reader  that support MIME multipart messages. \r\n" +
            "Or let us know by  replying to this message and \r\n" +
            "putting \"Change to text\" in the  subject of the message.";

    /**
     * Constructor for MpaHeaderMessage.
     */
    public MpaHeaderMessage() {
        super(name, help, defaultValue, true);
	setCategoryCode(CATEGORY_CONTENT);
	setUsageFrequencyCode(RARELY_MODIFIED);
	setLabel("Message for MPA header");
    }

    /**
     * @see com.soltedex.connect.common.sysparam.SysParam#getName()
     */
    public static String getName() { return name; }

    /**
     * @return MpaHeaderMessage parameter
     */
    public static MpaHeaderMessage getInstance() {

	return (MpaHeaderMessage) Config.getParam(getName());
    }

}
