/*
 * Registers the fallback HTML text as a rarely modified parameter in the network category and
 * overrides validation so the value can never be blank. getInstance returns the object Config
 * holds under TR.InviteFriendDefaultText.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/**
 * Text sent to the customer when the 'Invite a Friend' or 'UnsubscribeMe'
 * pages are not available.
 */
public class InviteFriendDefaultText extends StringSysParam {
    private static String name = "TR.InviteFriendDefaultText";
    private static String help = "Add the default Text to be sent to the customer if 'Invite a Friend' or 'UnsubscribeMe' pages are not available.";
    private static String defaultValue = "<HTML><HEAD><TITLE>SORRY</TITLE><BODY><H1>Sorry, service is currently unavailable. Please retry later.<H1></BODY></HTML>";

    public InviteFriendDefaultText() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Text to be sent when 'Invite a Friend'' or 'UnsubscribeMe' pages are unavailable");
    }

    public static String getName() {
        return name;
    }

    public static InviteFriendDefaultText getInstance() {
        return (InviteFriendDefaultText) Config.getParam(getName());
    }

    /**
     * Rejects null, empty and whitespace-only text. For example, "   " trims to length 0 and
     * throws SysParamException with the message "Value for 'TR.InviteFriendDefaultText' cannot be
     * empty". This override does not call the superclass version, so this check is all it applies.
     */
    @Override
    public void validateString(String str) throws SysParamException {
        if ((str == null) || 
	    (str.trim().length() == 0)) {
            throw new SysParamException("Value for '" + getName() + "' cannot be empty");
        }
    }
}
