/*
 * Declares the directory setting MR.UnprocessedMessagesArchiveDir, with RepliesArchive as the
 * default. Its help text describes it as where the mail processor and mail receiver archive reply
 * messages they cannot parse and handle. getInstance returns the registered object from Config.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.DirectorySysParam;

public final class UnprocessedMessagesArchiveDir extends DirectorySysParam
{
	private static String name = "MR.UnprocessedMessagesArchiveDir";
	private static String help =
		"local directory to which mail processor and mail receiver " +
		" archives reply messages that " +
		"it can't successfully parse and handle.";
	private static String defaultValue = "RepliesArchive";

	public static String getName()
	{
		return name;
	}

	public static UnprocessedMessagesArchiveDir getInstance()
	{
		return (UnprocessedMessagesArchiveDir)Config.getParam(getName());
	}

	public UnprocessedMessagesArchiveDir()
	{
		// It passes false as the last superclass argument, as the SMPP archive directory does.
		// Most of the four-argument settings here pass true.
		super(name, help, defaultValue, false);
		setCategoryCode( CATEGORY_MAIL_RECEIVING );
		setUsageFrequencyCode( RARELY_MODIFIED );
        setLabel("Archive dir for unprocessed messages");
	}
}
