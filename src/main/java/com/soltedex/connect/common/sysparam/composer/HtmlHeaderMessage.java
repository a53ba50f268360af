/*
 * Declares MS.HtmlHeaderMessage, the notice text placed in the HTML part of MPA messages. A reader
 * may see it if their mail tool neither handles MPA nor renders HTML. getInstance fetches it from
 * Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public final class HtmlHeaderMessage extends StringSysParam
{
    private static String name = "MS.HtmlHeaderMessage";

    private static String help = "the value of this parameter will be part of MPA's html message.  If "
                                    + "user's email tool could not handle MPA correctly and also not display HTML, "
                                    + "it may appears to them";

    /**
     * Each line ends in \r\n, the CRLF break used in email text. The notice asks readers to reply
     * with "Change to text" in the subject so later messages come in the right format.
     */
    private static String defaultValue = "Notice:  If you can read this,  we have sent you a message \r\n"
                                            + "in the wrong format.  We apologize for the inconvenience.  \r\n"
                                            + "Please let us know by replying to this message  and \r\n"
                                            + "putting \"Change to text\" in the subject  of the message. \r\n"
                                            + "We will ensure that future messages  you receive from us \r\n"
                                            + "are in the correct format.";

    public HtmlHeaderMessage()
    {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_CONTENT);
        setUsageFrequencyCode(RARELY_MODIFIED);

        setLabel("Warning Message for HTML header");
    }

    public static String getName()
    {
        return name;
    }

    public static HtmlHeaderMessage getInstance()
    {
        return (HtmlHeaderMessage) Config.getParam(getName());
    }
}
