/*
 * Defines MR.PersistBounceFilter, the mail-filter setting for persistent bounce replies. It has
 * two default entries, one for the subject and one for the body. Each is a top-level alternation
 * of phrases, and each phrase carries a trailing <code=...> tag. The static block builds the list
 * before the constructor passes it to the superclass. getInstance returns the registered object.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MailFilterSysParam;

public final class PersistBounceFilter extends MailFilterSysParam
{
	private static String name = "MR.PersistBounceFilter";
	private static String help = "Persistent bounce reply handler filter.";

    // handler filters
    private static VArray defaultValues = new VArray();
    /**
     * Every tag in these entries begins with 5, while the temporary-bounce filter's tags begin
     * with 4. The grouped body alternative allows up to eight words between noun and verdict:
     * "recipient address is unknown" matches, with "address is " taken as two repeats of (\S+\s+).
     * The shell phrase appears in both entries, with different tags.
     */
    static
    {
        // For Subject
        defaultValues.addElement("subject~ambiguous\\s+address<code=5.1.4>|doesn't\\s+have\\s+a\\s+valid\\s+shell<code=5.2.0>|host\\s+unknown<code=5.4.4>|nameserver\\s+error<code=5.4.2>|unknown\\s+user<code=5.1.1>|user\\s+unknown<code=5.1.1>");

        // For Body
        defaultValues.addElement("body (300)~access\\s+denied<code=5.1.1>|account\\s+disabled<code=5.2.1>|address\\s+is\\s+unrecognized<code=5.1.1>|bad\\s+address<code=5.1.1>|bad\\s+destination\\s+mailbox<code=5.1.1>|could\\s+not\\s+find\\s+a\\s+forwarding\\s+address<code=5.1.6>|couldn't\\s+find\\s+any\\s+host<code=5.1.2>|deleted\\s+account<code=5.2.1>|does\\s+not\\s+exist<code=5.1.1>|doesn't\\s+have\\s+a\\s+valid\\s+shell<code=5.1.1>|forwarding\\s+address<code=5.1.6>|has\\s+been\\s+disabled\\s+or\\s+discontinued<code=5.2.1>|illegal\\s+address<code=5.1.1>|invalid\\s+user<code=5.1.1>|is\\s+not\\s+a\\s+valid\\s+mailbox<code=5.1.1>|is\\s+not\\s+defined<code=5.1.1>|(host|mailbox|name|user|receiver|recipient|addresses)\\s+(\\S+\\s+){0,8}(invalid|unknown|not\\s+found|not\\s+known|not\\s+listed|not\\s+unique)<code=5.1.1>|nameserver\\s+data\\s+inconsistency<code=5.4.2>|no\\s+mailbox<code=5.1.1>|no\\s+such<code=5.1.0>|not\\s+a\\s+valid\\s+entry<code=5.1.0>|not\\s+active<code=5.2.1>|not\\s+found\\s+in\\s+directory<code=5.1.1>|remote\\s+SMTP\\s+server\\s+has\\s+rejected\\s+address<code=5.1.1>|this\\s+MTA\\s+does\\s+not\\s+accept\\s+relays<code=5.3.3>|unable\\s+to\\s+deliver\\s+mail<code=5.4.5>|(unknown|unrecognized)\\s+(mailer|recipient|user)<code=5.1.1>|user\\s+is\\s+not\\s+allowed\\s+to\\s+receive\\s+internet\\s+email<code=5.2.1>");
    }

    public static String getName()
    {
         return name;
    }

    public static PersistBounceFilter getInstance()
    {
         return (PersistBounceFilter)Config.getParam(getName());
    }

    public PersistBounceFilter()
    {
         super(name, help, defaultValues);
         setCategoryCode( CATEGORY_MAIL_RECEIVING );
         setUsageFrequencyCode( RARELY_MODIFIED );
         setLabel("Filter for Persistent Bounce Reply Handler");
    }

}
