/*
 * Defines the mail-filter setting for the auto-reply handler, registered as MR.AutoReplyFilter
 * with two default entries, one naming body and one naming subject. The static block fills the
 * shared list once, when the class loads. That happens before any constructor can hand the list to
 * the superclass. getInstance returns the object registered in Config.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MailFilterSysParam;

public final class AutoReplyFilter extends MailFilterSysParam
{
	private static String name = "MR.AutoReplyFilter";
	private static String help = "Auto reply handler filter.";

    // handler filters
    private static VArray defaultValues = new VArray();
    static
    {
        // The top-level | splits alternatives, so auto(...) matches auto-reply, auto reply,
        // automated, automatic and autoresponder. The doubled backslashes leave the regex with \s.
        defaultValues.addElement("body (300)~auto([\\s-]reply|-generated|mated|matic|responder|response|-submitted)|away\\s+from\\s+my\\s+mail|away\\s+from\\s+the\\s+office|got\\s+new\\s+address|has\\s+been\\s+forwarded|has\\s+changed|important\\s+notice|new\\s+email\\s+address|on\\s+vacation|out\\s+of\\s+email\\s+contact|out\\s+of\\s+(\\w*)\\s+office|Precedence:\\s+(bulk|junk)|the\\s+correct\\s+email\\s+address");
        defaultValues.addElement("subject~extended\\s+absence\\s+response");
    }

    public static String getName()
    {
         return name;
    }

    public static AutoReplyFilter getInstance()
    {
         return (AutoReplyFilter)Config.getParam(getName());
    }

    public AutoReplyFilter()
    {
         super(name, help, defaultValues);
         setCategoryCode( CATEGORY_MAIL_RECEIVING );
         setUsageFrequencyCode( RARELY_MODIFIED );
         setLabel("Filter for Auto Reply Email Handler");
    }
}
