/*
 * Defines SR.NoContextSmppFilter, the SMS counterpart of the no-context mail filter. Its category
 * comes from SystemParametersRow.CATEGORY_SMPP_RECEIVER, not the mail-receiving constant. The
 * default list is filled in the static block before construction. getInstance casts the Config
 * entry found by that name.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MailFilterSysParam;

public final class NoContextSmppFilter extends MailFilterSysParam
{
	private static String name = "SR.NoContextSmppFilter";
	private static String help = "Filter for no context SMPP handler.   "
                                 +"This handler now also handles unsubscribe request "
                                 +"via SMS from customer reps. " 
                                 +"Squared brackets indicate optional arguments.  ";

    private static VArray defaultValues = new VArray();
    static
    {
        // This is the same pattern as the no-context mail filter. Its entry names body with 50 in
        // parentheses, where the mail version names subject.
        defaultValues.addElement("body (50)~unsubscribe\\s+(\\S*)(\\s*\\S.*)*");
    }

    public static String getName()
    {
        return name;
    }

    public static NoContextSmppFilter getInstance()
    {
        return (NoContextSmppFilter)Config.getParam(getName());
    }

	public NoContextSmppFilter()
    {
        super(name, help, defaultValues);
        setCategoryCode( SystemParametersRow.CATEGORY_SMPP_RECEIVER );
        setUsageFrequencyCode( RARELY_MODIFIED );
        setLabel("Filter for SMPP No Context Reply Handler");
    }

}
