/*
 * Defines MR.NoContextFilter, a mail-filter setting whose single default entry applies to the
 * subject. The help text says the handler also takes unsubscribe requests. The static block fills
 * the list before the constructor passes it up. getInstance returns the registered object.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MailFilterSysParam;

public final class NoContextFilter extends MailFilterSysParam
{
	private static String name = "MR.NoContextFilter";
	private static String help = "Filter for no context handler.   "
                                 +"This handler now also handles unsubscribe request "
                                 +"from customer reps. Squared brackets indicate "
                                 +"optional arguments.  ";

    private static VArray defaultValues = new VArray();
    static
    {
        // For "unsubscribe list1 now", the first group captures list1 and the second captures "
        // now". At least one whitespace character must follow unsubscribe.
        defaultValues.addElement("subject~unsubscribe\\s+(\\S*)(\\s*\\S.*)*");
    }

    public static String getName()
    {
        return name;
    }

    public static NoContextFilter getInstance()
    {
        return (NoContextFilter)Config.getParam(getName());
    }

	public NoContextFilter()
    {
        super(name, help, defaultValues);
        setCategoryCode( CATEGORY_MAIL_RECEIVING );
        setUsageFrequencyCode( RARELY_MODIFIED );
        setLabel("Filter for No Context Reply Handler");
    }

}
