/*
 * Defines MR.ChangeToTextFilter, a mail-filter setting whose single default entry applies to the
 * subject. The static block fills the list at class load, ahead of the constructor's call to
 * super. getInstance casts the object Config holds under this name.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MailFilterSysParam;

public final class ChangeToTextFilter extends MailFilterSysParam
{
	private static String name = "MR.ChangeToTextFilter";
	private static String help = "Filter for change to text handler.";

    // handler filters
    private static VArray defaultValues = new VArray();
    static
    {
        // \s+ accepts any run of whitespace between the words, so "change  to text" with two
        // spaces still matches.
        defaultValues.addElement("subject~change\\s+to\\s+text");
    }

    public static String getName()
    {
         return name;
    }

    public static ChangeToTextFilter getInstance()
    {
         return (ChangeToTextFilter)Config.getParam(getName());
    }

    public ChangeToTextFilter()
    {
         super(name, help, defaultValues);
         setCategoryCode( CATEGORY_MAIL_RECEIVING );
         setUsageFrequencyCode( RARELY_MODIFIED );
         setLabel("Filter for Change to Text Email Handler");
    }
}
