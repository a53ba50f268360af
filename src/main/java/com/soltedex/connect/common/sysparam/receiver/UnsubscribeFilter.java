/*
 * Defines MR.UnsubscribeFilter, the mail-filter setting for unsubscribe replies, with one subject
 * entry and one body entry. The static block fills the list before the constructor passes it to
 * the superclass. getInstance returns the object Config holds under that name.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MailFilterSysParam;

public final class UnsubscribeFilter extends MailFilterSysParam
{
	private static String name = "MR.UnsubscribeFilter";
	private static String help = "Unsubscribe reply handler filter, only first 20 characters of message "
                                 + "body is scanned.";

    private static VArray defaultValues = new VArray();
    static
    {
        // unsu\w{2,3}ribe accepts both unsubscribe (bsc) and unsuscribe (sc). \s*(all)* allows an
        // optional "all" after the word, as in "unsubscribe all".
        defaultValues.addElement("subject~am\\s+not\\s+interested|cancel|delete|discontinue|remove|take\\s+me\\s+off|unsu\\w{2,3}ribe\\s*(all)*");
        // Because | splits at the top level, the leading space binds only to
        // am\s+not\s+interested. This body entry also omits the (all)* suffix.
        defaultValues.addElement("body (250)~ am\\s+not\\s+interested|cancel|delete|discontinue|remove|take\\s+me\\s+off|unsu\\w{2,3}ribe");

    }

    public static String getName()
    {
        return name;
    }


    public static UnsubscribeFilter getInstance()
    {
        return (UnsubscribeFilter)Config.getParam(getName());
    }

	public UnsubscribeFilter()
    {
		super(name, help, defaultValues);
        setCategoryCode( CATEGORY_MAIL_RECEIVING );
        setUsageFrequencyCode( RARELY_MODIFIED );
        setLabel("Filter for Unsubscribe Email");
	}
}
