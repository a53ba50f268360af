/*
 * Declares the string setting MR.ChallengeReplyContentUrl, whose help text describes a URL for
 * challenge/response reply content. The constructor reuses that help text as the label and files
 * the setting as mail receiving and rarely modified. getInstance fetches the registered object
 * from Config by name.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public final class ChallengeReplyContentUrl extends StringSysParam
{
    private static final long serialVersionUID = 1L;
    private static String name = "MR.ChallengeReplyContentUrl";
	private static String help = "The URL used for Challenge/Response reply content";
    private static String defaultValue = "";

	public static String getName()
	{
		return name;
	}
	public static ChallengeReplyContentUrl getInstance()
	{
		return (ChallengeReplyContentUrl)Config.getParam(getName());
	}

	public ChallengeReplyContentUrl()
	{
		super(name, help, defaultValue, true);
		setCategoryCode( CATEGORY_MAIL_RECEIVING );
		setUsageFrequencyCode( RARELY_MODIFIED );
        setLabel(help);
	}
}
