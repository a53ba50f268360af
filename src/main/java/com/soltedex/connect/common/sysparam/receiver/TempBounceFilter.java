/*
 * Defines MR.TempBounceFilter, the mail-filter setting for temporary bounce replies. Its default
 * list is built in the static block as three tagged alternations and passed to the superclass by
 * the constructor. getInstance returns the object registered in Config under that name.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MailFilterSysParam;

public final class TempBounceFilter extends MailFilterSysParam
{
    private static String name = "MR.TempBounceFilter";
    private static String help = "Temporary bounce reply handler filter.";

    // handler filters
    private static VArray defaultValue = new VArray();
    /**
     * The three entries cover the from, subject and body fields, and every <code=...> tag starts
     * with 4. In the body, mailbox\s+(\S+)?\s*full accepts both "mailbox is full" and "mailbox
     * full"; for the second, the optional group falls back to empty. The from alternatives are
     * unanchored, so a sender such as mailer-daemon contains both mailer and daemon.
     */
    static
    {

        // For From    
        defaultValue.addElement("from~admin<code=4.0.0>|daemon<code=4.0.0>|mail\\s+administrator<code=4.0.0>|mail\\s+delivery\\s+subsystem<code=4.0.0>|mailer<code=4.0.0>|postmaster<code=4.0.0>|system\\s+administrator<code=4.0.0>");

        // For Subject
        defaultValue.addElement("subject~mailbox\\s+full<code=4.2.2>|can't\\s+create\\s+output<code=4.3.0>|quota<code=4.2.3>|too\\s+many\\s+hops<code=4.4.6>");

        // For Body
        defaultValue.addElement("body (300)~cannot\\s+append\\s+to<code=4.3.0>|can't\\s+create\\s+output<code=4.3.0>|has\\s+been\\s+disabled<code=4.2.1>|local\\s+configuration\\s+error<code=4.3.5>|mail\\s+is\\s+looping<code=4.4.6>|mailbox\\s+(\\S+)?\\s*full<code=4.2.2>|mailbox\\s+size\\s+limit<code=4.2.3>|no\\s+storage\\s+space\\s+available<code=4.3.1>|please\\s+retry\\s+later<code=4.3.0>|the\\s+recipient\\s+was\\s+unavailable\\s+to\\s+take\\s+delivery\\s+of\\s+the\\s+message<code=4.2.0>|too\\s+many\\s+hops<code=4.4.6>|user\\s+currently\\s+disabled<code=4.2.1>");

    }

    public static String getName()
    {
         return name;
    }

    public static TempBounceFilter getInstance()
    {
        return (TempBounceFilter)Config.getParam(getName());
    }

    public TempBounceFilter()
    {
         super(name, help, defaultValue);
         setCategoryCode( CATEGORY_MAIL_RECEIVING );
         setUsageFrequencyCode( RARELY_MODIFIED );
         setLabel("Filter for Temporary Bounce Reply Handler");
    }
}
