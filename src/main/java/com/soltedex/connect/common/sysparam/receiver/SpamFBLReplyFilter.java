/*
 * Defines MR.SpamFBLReplyFilter, the mail-filter setting for spam feedback-loop abuse reports,
 * with one subject entry and one body entry. The static block fills the list before the
 * constructor hands it to the superclass. getInstance returns the Config entry cast to this type.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MailFilterSysParam;

public final class SpamFBLReplyFilter extends MailFilterSysParam
{
    private static final long serialVersionUID = 1L;
    
    private static String name = "MR.SpamFBLReplyFilter";
	private static String help = "SpamFBL reply handler filter.";

    // handler filters
    private static VArray defaultValues = new VArray();
    static
    {
        // Both patterns are plain phrases with no regex metacharacters, so each single space must
        // match a single space exactly. The subject entry carries 2000 in parentheses and the body
        // entry carries 300.
        defaultValues.addElement("subject (2000)~complaint about message from");
        defaultValues.addElement("body (300)~This is an email abuse report for an email message");

    }

    public static String getName()
    {
         return name;
    }

    public static SpamFBLReplyFilter getInstance()
    {
         return (SpamFBLReplyFilter)Config.getParam(getName());
    }

    public SpamFBLReplyFilter()
    {
         super(name, help, defaultValues);
         setCategoryCode( CATEGORY_MAIL_RECEIVING );
         setUsageFrequencyCode( RARELY_MODIFIED );
         setLabel("Filter for Spam FBL Reply Email Handler");
    }
}
