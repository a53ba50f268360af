/*
 * Defines MR.ChallengeReplyFilter, a mail-filter setting with a single default entry. The static
 * block fills the list before the constructor passes it to the superclass, with the mail-receiving
 * category and the rarely-modified code. getInstance returns the Config entry cast to this type.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MailFilterSysParam;

public final class ChallengeReplyFilter extends MailFilterSysParam
{
    private static final long serialVersionUID = 1L;
    private static String name = "MR.ChallengeReplyFilter";
	private static String help = "Challenge reply handler filter.";

    // handler filters
    private static VArray defaultValues = new VArray();
    static
    {
        // The hyphen sits outside brackets, so it is literal, and "challenge response" written
        // with a space would not match.
        defaultValues.addElement("subject~challenge-response");
    }

    public static String getName()
    {
         return name;
    }

    public static ChallengeReplyFilter getInstance()
    {
         return (ChallengeReplyFilter)Config.getParam(getName());
    }

    public ChallengeReplyFilter()
    {
        super(name, help, defaultValues);
        setCategoryCode( CATEGORY_MAIL_RECEIVING );
        setUsageFrequencyCode( RARELY_MODIFIED );
        setLabel("Filter for Challenge Response Reply Email Handler");
    }
}
